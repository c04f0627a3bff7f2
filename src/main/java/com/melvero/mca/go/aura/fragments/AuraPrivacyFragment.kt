/*
 * Shows the privacy notice for the assistant. The terms link is underlined, and tapping it posts a
 * PrivacyLink event carrying the configured policy address, or an empty string when none is
 * configured. TermsVisibility events show or hide the privacy message and the link together, and
 * the legal terms text separately. All other events are ignored.
 */
package com.melvero.mca.go.aura.fragments

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils.setVisibleFlag
import com.melvero.mca.go.utils.hide
import org.koin.ext.getFullName

class AuraPrivacyFragment : AuraBaseFragment() {

    companion object {
        val TAG = AuraPrivacyFragment::class.getFullName()
    }

    override fun hideRootLayout() = view?.findViewById<ConstraintLayout>(AppResources.ViewIds.root_layout).hide()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val button = requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textview_terms_link)
        // OR-ing the flag adds the underline while keeping any paint flags the view already had.
        button.paintFlags = Paint.UNDERLINE_TEXT_FLAG or button.paintFlags
        // The policy address is read at tap time, not when the view is created.
        button.setOnClickListener { viewModel.postState(ViewEvent.PrivacyLink(GvpConfigManager.getAuraPrivacyPolicy() ?: "")) }
    }

    override fun onStateChanged(event: ViewEvent?) {
        // The message and the link always share hasToShowLink, so they appear or disappear as a
        // pair. Only the terms text follows hasToShowLegalTerms.
        if (event is ViewEvent.TermsVisibility) {
            setVisibleFlag(requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textview_privacy_message), event.hasToShowLink)
            setVisibleFlag(requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textview_terms_link), event.hasToShowLink)
            setVisibleFlag(requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.text_terms_and_conditions), event.hasToShowLegalTerms)
        }
    }

    override fun getLayoutId() = R.layout.fragment_aura_privacy

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

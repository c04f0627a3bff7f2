/*
 * Shows the aura error screen for DownloadRequest events, picking the message from the download
 * action. Start and Retry also report the ERROR section to analytics, and every action except
 * Resume animates the confirm button in after the title. showErrorMessage writes the text into the
 * error title and hands the title plus any extra views to animateSequence. The confirm button
 * triggers the activity's back handling.
 */
package com.melvero.mca.go.aura.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.aura.state.DownloadAction
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.aura.voice.AuraSection
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewAnimationUtils2
import com.melvero.mca.go.utils.ViewUtils
import org.koin.ext.getFullName

class AuraErrorFragment : AuraBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base call has already delivered the current state before the click listener below is
        // set.
        super.onViewCreated(view, savedInstanceState)

        (requireView().findViewById(AppResources.ViewIds.aura_button_confirm) as Button?)?.setOnClickListener { activity?.onBackPressed() }
    }

    /* BaseFragment */

    override fun hideRootLayout() = ViewUtils.hide(view?.findViewById<ConstraintLayout>(AppResources.ViewIds.root_layout))

    /* Fragment */

    override fun getLayoutId(): Int = R.layout.fragment_aura_error

    /* State */

    override fun onStateChanged(state: ViewEvent?) {
        // Only DownloadRequest events are handled; anything else, including null, is ignored.
        when (state) {
            is ViewEvent.DownloadRequest -> {
                when (state.download) {
                    // Resume animates only the title, leaving the confirm button out of the
                    // sequence.
                    DownloadAction.Resume -> showErrorMessage(R.string.widget_aura_speech_error)

                    DownloadAction.Start -> {
                        showStatusAt(AuraSection.ERROR)

                        showErrorMessage(R.string.widget_aura_available_error,
                                requireView().findViewById(AppResources.ViewIds.aura_button_confirm))
                    }

                    DownloadAction.Retry -> {
                        showStatusAt(AuraSection.ERROR)

                        showErrorMessage(R.string.widget_aura_generic_error,
                                requireView().findViewById(AppResources.ViewIds.aura_button_confirm))
                    }

                    else -> {
                        showErrorMessage(R.string.widget_aura_generic_error,
                                requireView().findViewById(AppResources.ViewIds.aura_button_confirm))
                    }
                }
            }
            else -> {}
        }
    }

    /* Private operations */

    private fun showErrorMessage(@StringRes id: Int, vararg otherViews: View) {
        // Order matters: the title goes first, then the extra views in argument order; if the
        // title is not found only the extra views animate.
        val viewsToAnimate = ArrayList<View>()

        view?.findViewById<DecoratorTextView>(AppResources.ViewIds.aura_error_title)?.let {
            it.text = getString(id)
            viewsToAnimate.add(it)
        }

        viewsToAnimate.addAll(otherViews)

        ViewAnimationUtils2.animateSequence(viewsToAnimate)
    }

    companion object {
        /**
         * Fully qualified class name of this fragment.
         */
        val tag: String = AuraErrorFragment::class.getFullName()
    }
}

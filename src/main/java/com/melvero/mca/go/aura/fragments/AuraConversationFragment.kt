/*
 * Renders the aura conversation screen from AuraRequest events: Dismiss shows the greeting views
 * and limits the option list to three, Cancel swaps in a no-permission message and resets the
 * limit with the adapter's default, and Confirm shows the initial title. The option adapter is
 * built from a string array in onCreateView before the base class inflates the layout, so it
 * already exists when the base onViewCreated first calls onStateChanged. Every branch ends in
 * updateOptionsList, which reattaches the adapter and replays the greeting and list animations.
 */
package com.melvero.mca.go.aura.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.aura.results.OptionAdapter
import com.melvero.mca.go.aura.state.AuraAction
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewAnimationUtils2
import com.melvero.mca.go.utils.ViewUtils
import org.koin.ext.getFullName

class AuraConversationFragment : AuraBaseFragment() {
    /**
     * Must be set before any AuraRequest reaches onStateChanged, since every branch uses it.
     */
    private lateinit var mAdapter: OptionAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Created ahead of super.onCreateView so the first state delivered from onViewCreated
        // finds the adapter ready.
        activity?.let { mAdapter = OptionAdapter(it, resources.getStringArray(R.array.aura_default_values)) }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /* BaseFragment */

    override fun hideRootLayout() = ViewUtils.hide(view?.findViewById<ConstraintLayout>(AppResources.ViewIds.root_layout))

    /* Fragment */

    override fun getLayoutId(): Int = R.layout.fragment_aura_conversation

    /* State */

    override fun onStateChanged(state: ViewEvent?) {
        // Events other than AuraRequest, and a null state, are ignored.
        when (state) {
            is ViewEvent.AuraRequest ->
                when (state.request) {
                    AuraAction.Dismiss -> {
                        setViewsVisible(true)

                        // Only Dismiss sets an explicit limit of 3; Cancel calls setLimit with its
                        // default argument.
                        mAdapter.setLimit(3)

                        ViewUtils.show(requireView().findViewById(AppResources.ViewIds.aura_microphone_textview))

                        updateOptionsList()
                    }

                    AuraAction.Cancel -> {
                        setViewsVisible(false)

                        (requireView().findViewById(AppResources.ViewIds.aura_second_title) as DecoratorTextView).run {
                            setText(ViewUtils.getResourceString(this, R.string.widget_aura_conversation_no_permission_message))
                            setLineSpacing(1.0f, 1.0f)
                            ViewUtils.setVisibleFlag(this, true)
                        }

                        ViewUtils.hide(requireView().findViewById(AppResources.ViewIds.constraint_layout_gretting))

                        // The list is made invisible here, yet updateOptionsList below still
                        // reattaches the adapter and runs its animation.
                        ViewUtils.makeInvisible(requireView().findViewById(AppResources.ViewIds.listview_options))

                        mAdapter.setLimit()

                        ViewUtils.hide(requireView().findViewById(AppResources.ViewIds.aura_microphone_textview))

                        updateOptionsList()

                    }

                    // Confirm does not call setViewsVisible, so the check image, first title and
                    // greeting message keep whatever visibility the previous event left.
                    AuraAction.Confirm -> {
                        (requireView().findViewById(AppResources.ViewIds.aura_second_title) as DecoratorTextView).run {
                            setText(ViewUtils.getResourceString(this, R.string.widget_aura_init_title))
                            // Passes the aura_large_line_spacing dimension as the first spacing
                            // argument, where Cancel passes 1.0f.
                            setLineSpacing(resources.getDimension(R.dimen.aura_large_line_spacing), 1.0f)
                            ViewUtils.setVisibleFlag(this, true)
                        }

                        ViewUtils.hide(requireView().findViewById(AppResources.ViewIds.aura_microphone_textview))

                        updateOptionsList()
                    }
                }
            else -> {}
        }
    }

    /* Private operations */

    private fun setViewsVisible(show: Boolean) {
        // The check image, first title and greeting message are switched together; hiding uses
        // makeInvisible, not hide.
        listOf<View>(
                requireView().findViewById(AppResources.ViewIds.aura_check_image) as ImageView,
                requireView().findViewById(AppResources.ViewIds.aura_first_title) as DecoratorTextView,
                requireView().findViewById(AppResources.ViewIds.aura_gretting_message) as DecoratorTextView).forEach {
            if (show) ViewUtils.show(it) else ViewUtils.makeInvisible(it)
        }
    }

    /**
     * The nullable casts make each step a no-op if its view is not found, and the list animation
     * is passed as the callback of the greeting slide instead of starting alongside it.
     */
    private fun updateOptionsList() {
        (requireView().findViewById(AppResources.ViewIds.listview_options) as ListView?)?.adapter = mAdapter

        (requireView().findViewById(AppResources.ViewIds.constraint_layout_gretting) as ConstraintLayout?)?.let {
            ViewAnimationUtils2.slideDownFadeIn(it) {
                // Uses view?. so nothing happens if the fragment's view is gone by the time the
                // callback runs.
                view?.findViewById<ListView>(AppResources.ViewIds.listview_options)?.let { list -> with(ViewAnimationUtils2) { list.applyLayoutAnimation() } }
            }
        }
    }

    companion object {
        /**
         * Fully qualified class name of this fragment.
         */
        val tag: String = AuraConversationFragment::class.getFullName()
    }
}

/*
 * Shows the listening screen and reacts only to TypeRequest events. Idle and Pending set the title
 * to the listening text. Success shows the result, then sets the title to the thinking text and
 * makes it invisible. In all three cases the title fades back in two seconds later. Partial and
 * Response results only update the message text, and any other state leaves the screen unchanged.
 */
package com.melvero.mca.go.aura.fragments

import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.aura.state.RequestState
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewAnimationUtils2.fadeIn
import com.melvero.mca.go.utils.hide
import com.melvero.mca.go.utils.makeInvisible
import com.melvero.mca.go.utils.show
import org.koin.ext.getFullName

class AuraReadyFragment : AuraBaseFragment() {

    companion object {
        val TAG = AuraReadyFragment::class.getFullName()
    }

    override fun hideRootLayout() = view?.findViewById<ConstraintLayout>(AppResources.ViewIds.root_layout).hide()

    override fun onStateChanged(event: ViewEvent?) {
        if (event is ViewEvent.TypeRequest) {
            when (val state = event.type) {
                // Idle, Pending and Success share the title handling; Success additionally shows
                // its result first.
                RequestState.Idle, RequestState.Pending, is RequestState.Success -> {
                    // The title reads "listening" until a result arrives, then "thinking"
                    requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textView_title).apply {
                        if (state is RequestState.Success) {
                            showMessage(state.result)
                            // Made invisible before the text changes, so the thinking text is not
                            // seen until the delayed fade-in.
                            makeInvisible()
                            text = getString(R.string.widget_aura_thinking_title)
                        } else {
                            text = getString(R.string.widget_aura_listening_title)
                        }
                        // The delay applies to both branches. For example, a Success event hides
                        // the title at once and shows the thinking text 2000 ms later.
                        postDelayed({ fadeIn() }, 2000L)
                    }
                }
                is RequestState.Partial -> showMessage(state.partialResult)
                is RequestState.Response -> showMessage(state.result)
                else -> {}
            }
        }
    }


    /**
     * Makes the message view visible on every call before setting its text, which may be null.
     */
    private fun showMessage(text: String?) {
        requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textview_message).run {
            show()
            this.text = text
        }
    }

    override fun getLayoutId() = R.layout.fragment_aura_ready

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

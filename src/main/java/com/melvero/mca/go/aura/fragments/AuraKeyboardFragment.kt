/*
 * Lets the user type a request instead of speaking it. A layout listener on the activity's decor
 * view reports soft keyboard visibility and is stored so it can be removed later. When the
 * keyboard shows, the activity's root layout is hidden, the confirm button fades in and the input
 * takes focus. When the keyboard hides, the button is hidden and a Back event is posted. The
 * search key and the confirm button both go through sendText, which stops watching the keyboard
 * and posts the typed sentence as a TEXT response.
 */
package com.melvero.mca.go.aura.fragments

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.aura.model.ui.UIAuraRequestType
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.aura.activities.AuraActivity
import com.melvero.mca.go.aura.state.RequestState
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.widgets.edittexts.DecoratorEditText
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.KeyboardUtils.KeyboardVisibilityListener
import com.melvero.mca.go.utils.ViewAnimationUtils2
import com.melvero.mca.go.utils.ViewAnimationUtils2.fadeIn
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.go.utils.getStringResource
import com.melvero.mca.go.utils.hide
import com.melvero.mca.go.utils.makeInvisible
import org.koin.ext.getFullName

class AuraKeyboardFragment : AuraBaseFragment() {

    companion object {
        val TAG = AuraKeyboardFragment::class.getFullName()
    }

    /**
     * Holds the registered layout listener so that sendText and onDestroyView can unregister the
     * same instance. It is null before registration and after the view is destroyed.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Watches the soft keyboard to show or hide the confirm button
        activity?.run {
            // The callback receives true when the keyboard becomes visible and false when it
            // disappears. Each change is routed to the matching handler below.
            KeyboardVisibilityListener(window.decorView) { visible ->
                if (visible) {
                    onKeyboardShown()
                } else {
                    onKeyboardHidden()
                }
            }.apply {
                // Registered on the activity window's decor view, not the fragment view, so the
                // listener outlives this fragment's view unless it is removed.
                this@run.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
                layoutListener = this
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<DecoratorEditText>(AppResources.ViewIds.editText)?.apply {
            // The keyboard shows a search action. Pressing it calls sendText, the same path as the
            // confirm button.
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setRawInputType(InputType.TYPE_CLASS_TEXT)
            setOnEditorActionListener(ViewUtils.EditorDoneListener {
                sendText()
            })
        }

        requireView().findViewById<Button>(AppResources.ViewIds.aura_button_confirm)?.run {
            text = getStringResource(R.string.widget_aura_keyboard_button_text)
            setOnClickListener {
                sendText()
            }
        }

        // Animates the title, the input and the confirm button one after another, in list order.
        ViewAnimationUtils2.animateSequence(listOf<TextView>(
            requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.textView_title),
            requireView().findViewById<DecoratorEditText>(AppResources.ViewIds.editText),
            requireView().findViewById<Button>(AppResources.ViewIds.aura_button_confirm)))
    }

    override fun onDestroyView() {
        layoutListener?.let {
            activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        // Cleared after removal, so the stored listener is never reused once the view is gone.
        layoutListener = null
        super.onDestroyView()
    }

    override fun hideRootLayout() = view?.findViewById<ConstraintLayout>(AppResources.ViewIds.root_layout).hide()

    override fun getLayoutId() = R.layout.fragment_aura_keyboard

    override fun onStateChanged(event: ViewEvent?) {
    }

    private fun sendText() {
        // The keyboard is no longer watched once the text is sent
        activity?.run {
            // After this, hiding the keyboard no longer reaches onKeyboardHidden, so no Back event
            // follows a send. This happens even when the sentence is empty.
            this.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
        val auraViewModel = viewModel
        val sentence = requireView().findViewById<DecoratorEditText>(AppResources.ViewIds.editText)!!.text.toString()
        // An empty input posts nothing. For example, pressing search with no text only stops the
        // keyboard watching.
        if (sentence.isNotEmpty()) {
            auraViewModel.handleState(RequestState.Response(sentence, UIAuraRequestType.TEXT))
        }
    }

    private fun onKeyboardShown() {
        (activity as? AuraActivity)?.hideRootLayout()
        view?.findViewById<Button>(AppResources.ViewIds.aura_button_confirm)?.apply {
            fadeIn {
                // Focus is requested only once the button's fade-in has completed.
                view?.findViewById<DecoratorEditText>(AppResources.ViewIds.editText)?.requestFocus()
            }
        }
    }

    private fun onKeyboardHidden() {
        view?.findViewById<Button>(AppResources.ViewIds.aura_button_confirm).makeInvisible()
        (activity as? AuraActivity)?.run {
            // The qualified this is needed because inside run the receiver is the activity. The
            // Back event is posted only when the host is an AuraActivity.
            this@AuraKeyboardFragment.viewModel.postState(ViewEvent.Back)
        }
        view?.findViewById<DecoratorEditText>(AppResources.ViewIds.editText)?.clearFocus()
    }
}

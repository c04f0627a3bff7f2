/*
 * Shows a fixed help screen whose content does not depend on the incoming event. The view is
 * prepared once in onViewCreated, with a vertical list bound to a single adapter. Each
 * onStateChanged call rebuilds three help entries from string resources, replaces the adapter's
 * items and sets the title. It then animates the title and the list in that order, and finally
 * hides the progress bar.
 */
package com.melvero.mca.go.aura.fragments

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.aura.model.Alfred
import com.melvero.mca.aura.model.AlfredElement
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.aura.voice.AuraSection
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewAnimationUtils2
import com.melvero.mca.go.utils.ViewAnimationUtils2.applyLayoutAnimation
import com.melvero.mca.go.utils.hide
import org.koin.ext.getFullName

class AuraHelpFragment : AuraBaseFragment() {

    companion object {
        val TAG = AuraHelpFragment::class.getFullName()
    }

    /**
     * The same adapter instance lives for the whole fragment, so onStateChanged only swaps its
     * items and never rebinds the RecyclerView.
     */
    private val adapter = HelpAdapter()

    override fun hideRootLayout() = view?.findViewById<ConstraintLayout>(AppResources.ViewIds.root_layout).hide()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = requireView().findViewById<RecyclerView>(AppResources.ViewIds.aura_help_recycler)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        // Called only after the recycler has its layout manager and adapter, so content pushed
        // later has a list to land in.
        showStatusAt(AuraSection.ALFRED)
    }

    override fun onStateChanged(event: ViewEvent?) {

        // Falls back to an empty string when the fragment has no context. The same fallback
        // applies to each message below, so a detached fragment still yields three blank entries
        // rather than failing.
        val title = context?.getString(R.string.widget_aura_help_title) ?: ""
        val blocks = mutableListOf<AlfredElement>()

        val firstMessage = context?.getString(R.string.widget_aura_help_first_message) ?: ""
        // Each entry passes its message as both of the first two arguments, followed by an empty
        // string, false and two empty lists. The later entries follow the same pattern.
        val firstBlock = AlfredElement(firstMessage, firstMessage, "", false, emptyList(), emptyList())
        blocks.add(firstBlock)

        val secondMessage = context?.getString(R.string.widget_aura_help_second_message) ?: ""
        val secondBlock = AlfredElement(secondMessage, secondMessage, "", false, emptyList(), emptyList())
        blocks.add(secondBlock)

        val thirdMessage = context?.getString(R.string.widget_aura_help_third_message) ?: ""
        val thirdBlock = AlfredElement(thirdMessage, thirdMessage, "", false, emptyList(), emptyList())
        blocks.add(thirdBlock)

        val help = Alfred(title, blocks)
        // orEmpty turns a null element list into an empty one, and the result is copied into a
        // mutable list for the adapter.
        adapter.items = help.elements.orEmpty().toMutableList()
        // All items are replaced at once, so the whole list is redrawn rather than individual
        // rows.
        adapter.notifyDataSetChanged()

        val greetingsTextView = requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.aura_help_title)

        greetingsTextView.text = help.greetings

        // The help list is animated once the title animation has finished
        ViewAnimationUtils2.slideDownFadeIn(greetingsTextView) {
            // Looks the view up again with view? because this callback runs after the title
            // animation, when the fragment's view may already be gone.
            view?.findViewById<RecyclerView>(AppResources.ViewIds.aura_help_recycler)?.applyLayoutAnimation()
        }

        // The progress bar stays visible until the list and title have been filled on the first
        // event.
        requireView().findViewById<ProgressBar>(AppResources.ViewIds.aura_help_progress).hide()
    }

    override fun getLayoutId() = R.layout.fragment_aura_help

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Gives the aura screens a shared base: each subclass supplies the layout id that onCreateView
 * inflates and an onStateChanged handler fed from the view model shared through Koin's
 * sharedViewModel. Once the view exists, the handler receives the current state value at once and
 * then is subscribed for later changes.
 */
package com.melvero.mca.go.aura.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.aura.viewmodels.AuraViewModel
import com.melvero.mca.go.aura.voice.AuraSection
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AuraBaseFragment : Fragment() {
    protected val viewModel: AuraViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The current value, which may be null, is passed first so the new view renders the state
        // already set; the observer is bound to viewLifecycleOwner so it is removed with the view,
        // and nothing is wired when no activity is attached.
        activity?.let { viewModel.state.run { onStateChanged(value); observe(this@AuraBaseFragment.viewLifecycleOwner, Observer { onStateChanged(it) }) } }
    }

    /**
     * Sends the section and sub-index to analytics; subIndex defaults to 0.
     */
    protected fun showStatusAt(section: AuraSection, subIndex: Int = 0) = AnalyticsTracker.trackAuraResults(context, section, subIndex)

    protected abstract fun onStateChanged(state: ViewEvent?)
    protected abstract fun getLayoutId(): Int

    abstract fun hideRootLayout()
}

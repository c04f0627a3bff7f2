/*
 * Base class for the Aura detail dialogs. It inflates the shared details layout, observes the
 * detail view model's uiState and passes each non-null pair to handleState, which subclasses
 * override. The detail view model is built from the activity view model's current state. A gesture
 * caught on the root view or over the action list, or a tap on the back button, posts
 * ViewEvent.Back to the shared activity view model and then dismisses the dialog. Subclasses
 * collect views into actionViews, optionally put a label first with showLabel, and finish with
 * animateViews.
 */
package com.melvero.mca.go.aura.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.aura.results.ActionListener
import com.melvero.mca.go.aura.results.ActionAdapter
import com.melvero.mca.go.aura.viewmodels.AuraDetailsViewModel
import com.melvero.mca.go.aura.viewmodels.AuraViewModel
import com.melvero.mca.go.aura.state.ContentState
import com.melvero.mca.go.common.dialog.BaseDialogFragment
import com.melvero.mca.go.common.widgets.layouts.AuraLabelDetailLayout
import com.melvero.mca.go.utils.ViewAnimationUtils2
import com.melvero.mca.go.utils.hide
import com.melvero.mca.go.utils.livedata.LiveDataUtils
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem
import kotlinx.android.synthetic.main.fragment_aura_details.*
import com.melvero.mca.go.aura.state.ViewEvent
import org.koin.androidx.scope.currentScope
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.ext.getFullName

abstract class AuraDetailFragment : BaseDialogFragment(), ActionListener {
    /**
     * Holds AnalyticsTracker.NO_VALUE until handleState copies the item's value; subclasses pass
     * it along with playback requests.
     */
    var uxReference: String? = AnalyticsTracker.NO_VALUE
    var trackId: String? = AnalyticsTracker.NO_VALUE

    /**
     * Views animated in list order by animateViews; subclasses append to it and showLabel inserts
     * at the front.
     */
    protected val actionViews: MutableList<View> = mutableListOf()

    protected val mActivityViewModel: AuraViewModel by sharedViewModel()

    /**
     * The parameter reads mActivityViewModel.state.value when this view model is first created, so
     * it carries whatever the shared state holds at that moment.
     */
    private val mViewModel: AuraDetailsViewModel by currentScope.viewModel<AuraDetailsViewModel>(this) { parametersOf(mActivityViewModel.state.value) }

    protected val mAdapter by lazy {
        ActionAdapter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_aura_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null pairs are ignored; every non-null pair goes to handleState.
        LiveDataUtils.observeFresh(mViewModel.uiState, this@AuraDetailFragment, Observer { pair ->
            pair?.let { handleState(it) }
        })

        // Same exit path as the back button: the activity view model hears Back before the dialog
        // closes.
        val gestureDetector = getGestureDetector {
            mActivityViewModel.postState(ViewEvent.Back)
            dismiss()
        }

        recycler_actions.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                // Returning the detector's result lets it take over touches on the rows only when
                // it reports a handled gesture.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = gestureDetector.onTouchEvent(e)
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
            })
        }

        // The root view also feeds the detector, so gestures outside the list are caught too.
        view.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        detail_back.setOnClickListener {
            mActivityViewModel.postState(ViewEvent.Back)
            dismiss()
        }
    }

    /**
     * Overrides must call super so trackId and uxReference are set before the subclass builds
     * actions that use them.
     */
    @CallSuper
    open fun handleState(pair: Pair<ItaasGenericCatalogItem, ContentState>) {
        trackId = pair.first.trackID
        uxReference = pair.first.uxReference
    }

    protected fun showLabel(type: AuraLabelDetailLayout.LabelType) {
        v { "[showLabel]: $type" }
        // If the layout has no label, nothing is queued; otherwise it is hidden and placed at
        // index 0 so it comes first in the stagger.
        label?.let { label ->
            label.hide()
            label.setState(type)
            actionViews.add(0, label)
        }
    }

    protected fun animateViews() {
        val recycler = recycler_actions
        val backButton = detail_back

        // Order is collected views, then recycler, then back button; two action views give four
        // views.
        val viewsToAnimate = actionViews + recycler + backButton
        // One leading 400 ms entry plus one per view, so four views give five entries, all 400 ms.
        val delays = listOf(400L) + List(viewsToAnimate.size) { 400L }

        ViewAnimationUtils2.animateStaggered(viewsToAnimate, 300L, delays)
    }

    companion object {
        private val TAG = AuraDetailFragment::class.getFullName()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

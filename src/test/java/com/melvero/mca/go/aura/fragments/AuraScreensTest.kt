package com.melvero.mca.go.aura.fragments

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvero.mca.aura.model.ui.UIAuraRequestType
import com.melvero.mca.go.aura.AuraHarness
import com.melvero.mca.go.aura.detail.AuraActionsDialog
import com.melvero.mca.go.aura.results.AuraResultsAdapter
import com.melvero.mca.go.aura.state.RequestState
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.aura.viewmodels.AuraViewModel
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.stubs.directline.DirectLineServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Aura's screens: a typed query's answer from the stand-ins fills the result list, with each
 * content as the card gives it, a result opens its detail, and a lost stream shows the error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuraScreensTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var viewModel: AuraViewModel

    @Before
    fun setUp() {
        AuraHarness.start()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        viewModel = activity.getViewModel()
        GvpBackendHarness.await { viewModel.state.value is ViewEvent.Reload || viewModel.state.value is ViewEvent.AuraRequest }
        if (viewModel.state.value is ViewEvent.Reload) {
            viewModel.completeFtu()
            GvpBackendHarness.await { viewModel.state.value is ViewEvent.AuraRequest }
        }
    }

    @After
    fun tearDown() = AuraHarness.stop()

    @Test
    fun typedQueryFillsTheResultListAndAResultOpensItsDetail() {
        val fragment = AuraResultsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, AuraResultsFragment.TAG).commitNow()

        viewModel.handleState(RequestState.Response("tren", UIAuraRequestType.TEXT))
        GvpBackendHarness.await { viewModel.state.value is ViewEvent.MessageExchange }
        shadowOf(Looper.getMainLooper()).idle()

        val view = fragment.requireView()
        assertEquals("tren", view.findViewById<DecoratorTextView>(com.melvero.mca.go.R.id.textView_title).text.toString())
        assertEquals("Encontré 2 resultados para «tren».", view.findViewById<DecoratorTextView>(com.melvero.mca.go.R.id.textView_result).text.toString())
        val list = view.findViewById<RecyclerView>(com.melvero.mca.go.R.id.recycler_results)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.adapter!!.itemCount)
        // The movie is a catalogue content; the programme on a channel is a live schedule.
        val results = list.adapter as AuraResultsAdapter
        assertEquals("MOV1001", results.getItem(0).pid)
        assertEquals("El Último Tren a Arica", results.getItem(0).title)
        assertTrue(results.getItem(1).isLive)

        // The movie's options open its detail: the actions dialog with its title and actions.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(com.melvero.mca.go.R.id.options_button_landscape).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val selected = viewModel.state.value as ViewEvent.ItemSelected
        assertEquals("MOV1001", selected.item.pid)
        val dialog = AuraActionsDialog()
        dialog.show(activity.supportFragmentManager, AuraActionsDialog.TAG)
        GvpBackendHarness.await {
            dialog.view?.findViewById<RecyclerView>(com.melvero.mca.go.R.id.recycler_actions)?.adapter?.itemCount ?: 0 > 0
        }
        assertEquals("El Último Tren a Arica",
            dialog.requireView().findViewById<DecoratorTextView>(com.melvero.mca.go.R.id.textView_title).text.toString())
    }

    @Test
    fun lostStreamShowsTheError() {
        val fragment = AuraErrorFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, AuraErrorFragment.tag).commitNow()
        viewModel.handleState(RequestState.Response("tren", UIAuraRequestType.TEXT))
        GvpBackendHarness.await { viewModel.state.value is ViewEvent.MessageExchange }

        DirectLineServer.dropStreams()
        GvpBackendHarness.await { viewModel.state.value is ViewEvent.DownloadRequest }
        assertEquals("Algo salió mal. Inténtalo de nuevo.",
            fragment.requireView().findViewById<DecoratorTextView>(com.melvero.mca.go.R.id.aura_error_title).text.toString())
    }
}

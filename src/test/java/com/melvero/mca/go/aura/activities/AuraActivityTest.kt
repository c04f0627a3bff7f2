/*
 * Runs the Aura activity under Robolectric after AuraHarness starts and signs in, drives its
 * fragments through their views, and watches the activity-scoped AuraViewModel's state. setUp
 * waits for Reload or AuraRequest. On Reload it clicks through the welcome and terms, and either
 * way it then waits for the conversation fragment, so every test starts there. Each test opens the
 * keyboard, types through type(), and waits on fragments by tag with GvpBackendHarness.await. One
 * follows a result to its action dialog; the other drops the DirectLineServer streams and expects
 * the error screen.
 */
package com.melvero.mca.go.aura.activities

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.aura.AuraHarness
import com.melvero.mca.go.aura.detail.AuraActionsDialog
import com.melvero.mca.go.aura.fragments.AuraConversationFragment
import com.melvero.mca.go.aura.fragments.AuraErrorFragment
import com.melvero.mca.go.aura.fragments.AuraKeyboardFragment
import com.melvero.mca.go.aura.fragments.AuraPrivacyFragment
import com.melvero.mca.go.aura.fragments.AuraResultsFragment
import com.melvero.mca.go.aura.fragments.AuraWelcomeFragment
import com.melvero.mca.go.aura.results.AuraResultsAdapter
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.aura.viewmodels.AuraViewModel
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.stubs.directline.DirectLineServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Aura as the toolbar opens it, against the backend and Direct Line stand-ins: the first
 * use's terms, the keyboard (an empty query is not sent), a typed query's results from the
 * catalogue, a result's detail, and the error state when the stream is lost.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuraActivityTest {
    private lateinit var activity: AuraActivity
    private lateinit var viewModel: AuraViewModel

    @Before
    fun setUp() {
        AuraHarness.start()
        // setup() takes the activity through create, start and resume, so its fragments exist
        // before the waits below.
        activity = Robolectric.buildActivity(AuraActivity::class.java).setup().get()
        // The activity's own view model, which its fragments share.
        viewModel = ViewModelProviders.of(activity).get(AuraViewModel::class.java)
        // Either state means start-up has settled; which one it is decides whether the first-use
        // screens must be passed.
        GvpBackendHarness.await { viewModel.state.value is ViewEvent.Reload || viewModel.state.value is ViewEvent.AuraRequest }
        if (viewModel.state.value is ViewEvent.Reload) {
            // First use: the welcome, then the terms; accepting them greets the user.
            await(AuraWelcomeFragment.TAG)
            activity.findViewById<Button>(R.id.aura_next_button).performClick()
            await(AuraPrivacyFragment.TAG)
            activity.findViewById<Button>(R.id.aura_next_button).performClick()
        }
        await(AuraConversationFragment.tag)
    }

    @After
    fun tearDown() = AuraHarness.stop()

    /**
     * Waits for the tagged fragment to have a view, not just to exist, so callers can call
     * requireView() without it throwing.
     */
    private fun await(tag: String): Fragment {
        GvpBackendHarness.await { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag(tag)!!
    }

    /**
     * Fills the keyboard's text field and confirms; idling the main looper runs the tasks the
     * click queued before the caller checks any state.
     */
    private fun type(query: String) {
        val keyboard = await(AuraKeyboardFragment.TAG).requireView()
        keyboard.findViewById<EditText>(R.id.editText).setText(query)
        keyboard.findViewById<Button>(R.id.aura_button_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun typedQueryShowsTheResultsAndAResultOpensItsDetail() {
        activity.findViewById<View>(R.id.linear_button_keyboard).performClick()
        // An empty query goes first; the checks below show it starts no request and opens no
        // results fragment.
        type("")
        // Nothing was asked: no request is under way.
        assertTrue(viewModel.state.value !is ViewEvent.TypeRequest && viewModel.state.value !is ViewEvent.MessageExchange)
        assertNull(activity.supportFragmentManager.findFragmentByTag(AuraResultsFragment.TAG))

        type("tren")
        val view = await(AuraResultsFragment.TAG).requireView()
        // The results fragment can show before its list is filled, so the wait is on two items,
        // not on the fragment.
        GvpBackendHarness.await { view.findViewById<RecyclerView>(R.id.recycler_results).adapter?.itemCount == 2 }
        assertEquals("Encontré 2 resultados para «tren».", view.findViewById<DecoratorTextView>(R.id.textView_result).text.toString())
        val list = view.findViewById<RecyclerView>(R.id.recycler_results)
        // Measured and laid out at 1080 by 1920 so the list binds view holders;
        // findViewHolderForAdapterPosition(0) below needs a laid-out list to find one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        val results = list.adapter as AuraResultsAdapter
        assertEquals("El Último Tren a Arica", results.getItem(0).title)
        // The programme on a channel is a live schedule.
        assertTrue(results.getItem(1).isLive)

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.options_button_landscape).performClick()
        val dialog = await(AuraActionsDialog.TAG)
        // The dialog's view exists before its actions load, so the wait is for a non-empty actions
        // list.
        GvpBackendHarness.await { dialog.requireView().findViewById<RecyclerView>(R.id.recycler_actions).adapter?.itemCount ?: 0 > 0 }
        assertEquals("El Último Tren a Arica",
            dialog.requireView().findViewById<DecoratorTextView>(R.id.textView_title).text.toString())
    }

    @Test
    fun lostStreamShowsTheError() {
        activity.findViewById<View>(R.id.linear_button_keyboard).performClick()
        type("tren")
        await(AuraResultsFragment.TAG)

        // Dropping the server's open streams alone must bring up the error fragment, with no
        // further action from the test.
        DirectLineServer.dropStreams()
        val error = await(AuraErrorFragment.tag).requireView()
        assertEquals("Algo salió mal. Inténtalo de nuevo.", error.findViewById<DecoratorTextView>(R.id.aura_error_title).text.toString())
    }
}

/*
 * Shares a content from its detail screen. An item with a pid, title and description is passed to
 * ShareUseCaseImpl with a started Activity. The intent the activity started for a result is then
 * read from its Robolectric shadow. It must be a chooser wrapping the share intent. The subject is
 * the title, and the text is the description, a space and the web link. For "Código Volcán" with
 * pid MOV1003, the link is the server base plus /web/details/movie/codigo-volcan-1003.
 */
package com.melvero.mca.go.h.catchup

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.stubs.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Sharing a content from its detail: the system chooser gets a text with the link to the content's
 * page on the web client that the remote configuration names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareUseCaseImplTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
    }

    @After
    fun tearDown() = GvpBackendHarness.stop()

    @Test
    fun theShareTextCarriesTheContentsLink() {
        val item = jacksonObjectMapper().readValue(
            """{"pid": "MOV1003", "title": "Código Volcán", "description": "Un volcán despierta."}""",
            BFFVoDItem::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        ShareUseCaseImpl(activity).invoke(item)

        // Read through startActivityForResult. If nothing was started this is null, and the next
        // line fails.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // The share intent sits inside the chooser as EXTRA_INTENT. The !! fails the test if it is
        // absent.
        val share = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Código Volcán", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Un volcán despierta. " + BackendServer.start() + "/web/details/movie/codigo-volcan-1003",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }
}

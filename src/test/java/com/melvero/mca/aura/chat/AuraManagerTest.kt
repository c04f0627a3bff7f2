package com.melvero.mca.aura.chat

import android.app.Application
import com.melvero.mca.aura.model.Attachment
import com.melvero.mca.aura.model.AuraCustomData
import com.melvero.mca.aura.model.configuration.AuraConfiguration
import com.melvero.mca.aura.model.type.ModalityType
import com.melvero.mca.aura.model.ui.UIAuraRequestType
import com.melvero.mca.aura.model.ui.UIDataRequest
import com.melvero.mca.aura.model.ui.UIScreen
import com.melvero.mca.stubs.backend.BackendServer
import com.melvero.mca.stubs.directline.DirectLineServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The Aura conversation through AuraManager, against the Direct Line stand-in and the backend's
 * token service: a typed query, the bot's results, an error answer and a lost stream.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuraManagerTest {
    /**
     * The listener callbacks fill this queue and next() drains it, so the test thread can wait for
     * answers that come later.
     */
    private val events = LinkedBlockingQueue<Any>()
    private lateinit var manager: AuraManager

    /**
     * Data classes give value equality, so an expected Error(403) equals any reported error with
     * that HTTP code. The error's message text is not kept.
     */
    private data class Message(val text: String?, val attachments: List<Attachment>)
    private data class Error(val code: Int)
    private data class Closed(val code: Int)

    private val request = UIDataRequest(UIAuraRequestType.TEXT, UIScreen("", emptyList()), ModalityType.TEXT,
        "70001", "AURA70001", emptyList(), emptyList(), emptyList())

    @Before
    fun setUp() {
        DirectLineServer.start()
        manager = manager("aura-stand-in-key")
    }

    /**
     * Each call makes a new manager with its own listener, but every listener writes to the same
     * queue.
     */
    private fun manager(apiKey: String) = AuraManager(AuraConfiguration("es-CL", "", apiKey,
        BackendServer.start() + "/web/aura-token", AuthType.APIKEY, "mplay", "mobile app", "es-CL", "device", "SMARTPHONE",
        "0.1", "com.melvero.mca", "", "cl")).apply {
        setListener(object : ChatListener {
            override fun onClosed(code: Int) { events.add(Closed(code)) }
            override fun onError(message: String, httpCode: Int) { events.add(Error(httpCode)) }
            override fun onMessage(message: String?, attachments: List<Attachment>, noContent: Boolean) {
                events.add(Message(message, attachments))
            }
        })
    }

    /**
     * Waits up to 20 seconds. A timeout gives null, which becomes a failing assertion instead of a
     * failed cast.
     */
    private fun next(): Any = events.poll(20, TimeUnit.SECONDS) ?: throw AssertionError("no answer from Aura")

    @Test
    fun typedQueryGetsTheCatalogueResults() {
        manager.init("Ana", "AURA70001")
        manager.sendMessage("quiero ver el último tren", request)

        val message = next() as Message
        assertEquals("Encontré 1 resultado para «quiero ver el último tren».", message.text)
        // single() fails unless exactly one attachment came back.
        val data = (message.attachments.single().content as AuraCustomData).data!!
        assertEquals(listOf("MOV1001"), data.map { it.id })
        assertEquals("El Último Tren a Arica", data[0].title)
        assertEquals("vod", data[0].content_type)
        assertEquals(listOf("SUB9001"), data[0].packages!!.map { it.id })

        // A second query in the same conversation: only the new answer is delivered.
        manager.sendMessage("noticiero", request)
        val live = next() as Message
        // ContentTypeResolver reads the LSC prefix as a live programme, so this checks that the
        // news query returns only live programmes.
        assertTrue((live.attachments.single().content as AuraCustomData).data!!.all { it.id.startsWith("LSC") })
    }

    @Test
    fun lostStreamReportsTheErrorAndCloses() {
        manager.init("Ana", "AURA70001")
        manager.sendMessage("tren", request)
        assertTrue(next() is Message)

        DirectLineServer.dropStreams()
        // Dropping the streams must give the error first and the close second, both with 403.
        assertEquals(Error(403), next())
        assertEquals(Closed(403), next())
    }

    @Test
    fun conversationThatCannotStartIsReported() {
        // The token service refuses a wrong API key, so no conversation is started.
        manager = manager("wrong-key")
        manager.init("Ana", "AURA70001")
        manager.sendMessage("tren", request)
        assertEquals(Error(402), next())

        // Without credentials the manager is not made at all.
        manager = manager("")
        manager.init("Ana", "AURA70001")
        // An empty key is reported as 401 straight after init, with no message sent.
        assertEquals(Error(401), next())
    }
}

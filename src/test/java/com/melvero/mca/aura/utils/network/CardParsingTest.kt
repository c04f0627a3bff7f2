/*
 * Checks that the shared Gson instance turns an activity set into typed attachment content.
 * attachment() wraps one attachment's JSON in a one-message set and returns that message. The test
 * then shows that the content type together with the name picks the content class. It also shows
 * that an unknown name, or content that is not an object, leaves the content null. Runs under
 * Robolectric with a plain Application.
 */
package com.melvero.mca.aura.utils.network

import android.app.Application
import com.melvero.mca.aura.model.ActivitySet
import com.melvero.mca.aura.model.AdaptiveCard
import com.melvero.mca.aura.model.Alfred
import com.melvero.mca.aura.model.AuraCustomData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * How an activity set from the stream is read: each attachment's content becomes the class its
 * content type and name say, and anything else is left out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardParsingTest {

    /**
     * The envelope is fixed, so each case differs only in its attachment; single() throws unless
     * parsing yields exactly one activity, so a set that loses its message fails here and not
     * later.
     */
    private fun attachment(json: String) = ClientFactory.gson.fromJson("""{"watermark": "3", "activities": [{"type": "message",
        "text": "Hola", "channelData": {"intentResult": {"status": {"code": 204, "message": "Sin contenido"}}},
        "attachments": [$json]}]}""", ActivitySet::class.java).activities!!.single()

    @Test
    fun attachmentsAreReadByTheirContentTypeAndName() {
        val results = attachment("""{"contentType": "application/json", "name": "AuraCustomData", "content": {"type": "contents",
            "data": [{"id": "LSC1", "title": "Noticiero", "duration": 3600, "channel": {"id": "LCH1"}, "start": "2026-12-15T21:00:00-03:00"}]}}""")
        // A JSON content type named AuraCustomData must come back as AuraCustomData, with its one
        // data entry and that entry's nested channel parsed as well.
        val data = (results.attachments!!.single().content as AuraCustomData).data!!.single()
        assertEquals("LSC1", data.id)
        assertEquals("LCH1", data.channel!!.id)
        // The envelope's channelData status is read too, showing that attachment handling leaves
        // the rest of the activity intact.
        assertEquals(204, results.channelData!!.intentResult!!.status!!.code)

        val help = attachment("""{"contentType": "application/json", "name": "alfred", "content": {"greetings": "Prueba",
            "elements": [{"text": "a", "display_text": "A", "is_suggestion": true}]}}""").attachments!!.single().content as Alfred
        assertEquals("A", help.elements!!.single().display_text)

        // Here the adaptive content type decides, not the name: the same AuraCustomData name
        // yields an AdaptiveCard.
        val card = attachment("""{"contentType": "application/vnd.microsoft.card.adaptive", "name": "AuraCustomData",
            "content": {"type": "AdaptiveCard", "version": "1.0"}}""").attachments!!.single().content
        assertTrue(card is AdaptiveCard)

        // Unknown names and content that is no object are kept without content.
        assertNull(attachment("""{"contentType": "application/json", "name": "other", "content": {"a": 1}}""").attachments!!.single().content)
        assertNull(attachment("""{"contentType": "application/json", "name": "AuraCustomData", "content": "text"}""").attachments!!.single().content)
    }
}

/*
 * Serves canned BFF content details. Both getters ignore the content id, wait a fixed delay inside
 * the IO, and then parse the same JSON string given to the constructor into a BFFVoDItem.
 */
package com.melvero.mca.gvpclient.request.bff

import arrow.effects.IO
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.koin.core.KoinComponent
import org.koin.core.get

internal class MockBFFDataSource(private val response: String): BFFDataSource, KoinComponent {
    companion object {
        private val tag = MockBFFDataSource::class.java.simpleName
    }

    override fun getDetail(contentId: String): IO<BFFVoDItem> = IO {
        // Blocks the thread running the IO for 1500 ms, while the lite call waits 750 ms.
        runBlocking { delay(1500L) }
        parseBody(response)
    }

    override fun getDetailLite(contentId: String): IO<BFFVoDItem> = IO {
        runBlocking { delay(750L) }
        parseBody(response)
    }
    private class BFFVoDItemTypeReference: TypeReference<BFFVoDItem>()

    /**
     * Gets the ObjectMapper from Koin on every call. Malformed JSON makes Jackson throw, which
     * fails the IO.
     */
    private fun parseBody(body: String): BFFVoDItem = get<ObjectMapper>().readValue(
        body, BFFVoDItemTypeReference()
    )
}

/*
 * Downloads a text document on an IO coroutine and extracts the quoted value after the
 * cenc:default_KID= marker for a KeyIdCallback. Results pass through postToMain, so callbacks run
 * on the main dispatcher. A missing body, an error status, a missing or empty value, or a thrown
 * exception reports onFailure.
 */
package com.melvero.mca.device

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Request

object KeyIdFetcher {

    private val TAG = this::class.java.simpleName
    private val kidPrefix = "cenc:default_KID="
    private val kidSuffix = ">"

    fun fetchKeyId(url: String, callback: KeyIdCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // A new client is built for each call, with timeouts applied to the factory
                // builder before interceptors.
                val client = HttpClientFactory.applyInterceptors(
                    HttpClientFactory.applyTimeouts(
                        HttpClientFactory.createBuilder()
                    )
                ).build()
                val request = Request.Builder().url(url).build()
                val response = FirebasePerfOkHttpClient.execute(client.newCall(request))

                if (response?.body() == null) {
                    postToMain { callback.onFailure() }
                    return@launch
                }

                response.body()?.let {
                    val code = response.code()
                    if (code >= 400) {
                        postToMain { callback.onFailure() }
                        it.close()
                        return@launch
                    }
                    // Stripping newlines lets a marker and its value that span lines be matched as
                    // one run of text.
                    val content = it.string().replace("\n", "")
                    it.close()
                    // Extract KEY_ID using known prefix/suffix delimiters
                    val startPos = content.lastIndexOf(kidPrefix)
                    // lastIndexOf picks the last marker when the document contains several.
                    if (startPos < 0) {
                        postToMain { callback.onFailure() }
                        return@launch
                    }
                    val endPos = content.indexOf(kidSuffix, startPos)
                    // Skips the quote after the prefix and the one before the closing bracket, so
                    // cenc:default_KID="abc"> yields abc. With no closing bracket, endPos is -1
                    // and substring throws into the catch below.
                    val keyId = content.substring(startPos + kidPrefix.length + 1, endPos - 1)

                    if (keyId.isNotEmpty())
                        postToMain { callback.onKeyId(keyId) }
                    else
                        postToMain { callback.onFailure() }
                }
            } catch (e: Exception) {
                postToMain { callback.onFailure() }
            }
        }
    }

    /**
     * Each call launches a separate GlobalScope coroutine on the main dispatcher.
     */
    private fun postToMain(function: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            function()
        }
    }
}

/*
 * Requests a token for one channel through a Retrofit service that BotApiClient builds from
 * endPointToken, and reports the result through one of two callbacks. fetchToken queues the call
 * asynchronously. TokenResponseCallback passes the body of a successful HTTP response to the
 * success callback and turns every other outcome into failure.
 */
package com.melvero.mca.aura.conversation

import com.melvero.mca.aura.api.ApiCallback
import com.melvero.mca.aura.api.TokensApi
import com.melvero.mca.aura.model.TokenInfo
import com.melvero.mca.aura.model.toApiKeyValue
import com.melvero.mca.aura.utils.network.BotApiClient
import com.melvero.mca.aura.utils.log.Logger2
import retrofit2.Response

internal class TokenFetcher(
    private val channelId: String,
    private val apiKey: String,
    endPointToken: String
) {

    private val tokensApi = BotApiClient(endPointToken).createService(TokensApi::class.java)

    fun fetchToken(
        onTokenReceived: (TokenInfo) -> Unit,
        onFailure: () -> Unit
    ) {
        // An empty key fails at once without a network call, although ConversationManagerImpl
        // already rejects empty keys before constructing this class.
        if (apiKey.isNotEmpty()) {
            tokensApi.getToken(
                streamId = channelId,
                interactionId = apiKey.toApiKeyValue()
            ).enqueue(TokenResponseCallback(onTokenReceived, onFailure))
        } else {
            Logger2.logError("TokenHandler", "[generateValidToken.onFailure] apikey is not valid: $apiKey")
            onFailure()
        }
    }

    class TokenResponseCallback internal constructor(
        private val successCallback: (TokenInfo) -> Unit,
        private val failureCallback: () -> Unit
    ) : ApiCallback<TokenInfo>() {

        override fun onSuccess(response: Response<TokenInfo>) {
            Logger2.log("TokenHandler", "[onSuccess.onFailure] ${response.isSuccessful}")
            // Non-2xx responses reach failureCallback here without their error body being logged.
            if (response.isSuccessful) {
                successCallback(response.body()!!)
            } else failureCallback()
        }

        /**
         * The nullable response is only read to log its error body, and failureCallback runs in
         * every case.
         */
        override fun dispatchResponse(response: Response<TokenInfo>?) {
            Logger2.logError("TokenHandler", "[generateValidToken.onFailure] ${response?.errorBody()?.string()}")
            failureCallback()
        }
    }
}

/*
 * Declares one Retrofit GET that fetches a TokenInfo, sending streamId as x-4p-channel-id and
 * interactionId as Authorization.
 */
package com.melvero.mca.aura.api

import com.melvero.mca.aura.model.TokenInfo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface TokensApi {

    @GET("/aura-services/v1/token")
    fun getToken(@Header("x-4p-channel-id") streamId: String,
                 @Header("Authorization") interactionId: String
    ): Call<TokenInfo>
}

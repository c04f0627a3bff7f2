/*
 * Retrofit interface with two GET calls, content-detail/{id} and content-detail-lite/{id}. Each
 * puts the content id into the path and returns a Call that yields a BFFVoDItem.
 */
package com.melvero.mca.gvpclient.request.bff

import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

internal interface BFFRequest {

    @Headers("Accept: JsonContent-Type", "Accept: application/json")
    @GET("content-detail/{id}")
    fun getDetail(@Path("id") contentId: String): Call<BFFVoDItem>

    @Headers("Accept: JsonContent-Type", "Accept: application/json")
    @GET("content-detail-lite/{id}")
    fun getDetailLite(@Path("id") contentId: String): Call<BFFVoDItem>

    companion object
}

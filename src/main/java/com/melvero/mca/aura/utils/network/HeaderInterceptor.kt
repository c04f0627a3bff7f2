/*
 * Replaces any Accept header on each request that passes through it with application/json, then
 * hands the rebuilt request on down the chain.
 */
package com.melvero.mca.aura.utils.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks every Aura service for JSON.
 */
class HeaderInterceptor private constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())

    companion object {
        // The one shared interceptor; the private constructor means no other instance can be made.
        val instance = HeaderInterceptor()
    }
}

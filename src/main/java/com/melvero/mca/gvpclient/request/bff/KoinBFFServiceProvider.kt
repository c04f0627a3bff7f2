/*
 * Builds a BFFRequest service from a Koin-injected Retrofit.Builder, which is given the url as a
 * parameter, and the OkHttpClient picked by a qualifier.
 */
package com.melvero.mca.gvpclient.request.bff

import com.melvero.mca.gvpclient.di.NetworkModule
import okhttp3.OkHttpClient
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf
import retrofit2.Retrofit

internal class KoinBFFServiceProvider(url: String): BFFServiceProvider, KoinComponent {
    private val adapterBuilder: Retrofit.Builder by inject {
        parametersOf(url)
    }
    private val okHttpClient: OkHttpClient by inject(NetworkModule.okHttpClientQualifier)

    /**
     * Each call sets the client on the injected builder and builds a new Retrofit, so each call
     * returns a new service instance.
     */
    override fun getService(): BFFRequest {
        return adapterBuilder.client(okHttpClient).build().create(BFFRequest::class.java)
    }
}

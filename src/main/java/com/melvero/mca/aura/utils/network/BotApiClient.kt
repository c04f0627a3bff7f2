package com.melvero.mca.aura.utils.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class BotApiClient {

    private var retrofit: Retrofit.Builder

    /*
    * Log level 'BODY':
    * Logs request and response lines and their respective headers and bodies (if present).
    * Example:
    * --> POST /greeting http/1.1 (3-byte body)
    * <-- 200 OK (22ms, 6-byte body)
    *
    */
    private val clientBuilder: OkHttpClient.Builder

    /**
     * Class for obtaining the BotAPI Client

     * @param directLineBotFrameworkEndpoint URI for the directLine Bot Framework Endpoint
     */
    constructor(directLineBotFrameworkEndpoint: String) {
        val endpoint = if (directLineBotFrameworkEndpoint.endsWith("/")) directLineBotFrameworkEndpoint else "$directLineBotFrameworkEndpoint/"
        // Set up the Retrofit connection
        retrofit = Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create(ClientFactory.gson))
        clientBuilder = ClientFactory.createClientBuilder()
        // creates a new logging interceptor
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = LOG_LEVEL
        // OkHttp runs application interceptors in the order they are added. Headers that
        // HeaderInterceptor adds therefore do not appear in the logged request.
        clientBuilder.addInterceptor(httpLoggingInterceptor)
        // Adds the header interceptor
        clientBuilder.addInterceptor(HeaderInterceptor.instance)
    }

    constructor() : this(System.getProperty(DIRECT_LINE_URL) ?: "https://directline.botframework.com")

    /**
     * Creates the Retrofit service for the given interface
     */
    fun <S> createService(serviceClass: Class<S>): S {
        // Each call builds a new OkHttpClient from the shared builder, so every service gets its
        // own client.
        return retrofit
                .client(clientBuilder.build())
                .build()
                .create(serviceClass)
    }

    companion object {
        private val LOG_LEVEL = HttpLoggingInterceptor.Level.BODY

        /** The setting that points the Direct Line client at another service, such as a stand-in. */
        const val DIRECT_LINE_URL = "mca.directline.url"
    }
}

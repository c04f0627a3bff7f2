/*
 * Registers the HTTP stack in Koin: a header-level logging interceptor, a 10 MB disk cache and a
 * Kotlin-aware Jackson ObjectMapper. These feed one shared OkHttpClient and a factory of Retrofit
 * builders. The qualifiers are public so other code can request the named client, cache and
 * interceptor.
 */
package com.melvero.mca.gvpclient.di

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

object NetworkModule : KoinModuleProvider {
    @JvmStatic
    val okHttpClientQualifier = named("NAMED_OK_HTTPCLIENT")
    @JvmStatic
    val loggingInterceptorQualifier = named("NAMED_LOGGING_INTERCEPTOR")
    @JvmStatic
    val okHttpCacheQualifier = named("NAMED_OKHTTP_CACHE")

    /**
     * The getter builds a new Module on every access, so each read of this property returns a
     * separate definition set.
     */
    override val module: Module
        get() =
            module {
                // This Level is unqualified, so every plain Level lookup, including the logging
                // interceptor below, gets HEADERS.
                single {
                    HttpLoggingInterceptor.Level.HEADERS
                }
                single<Interceptor>(qualifier = loggingInterceptorQualifier) {
                    HttpLoggingInterceptor().apply {
                        level = get()
                    }
                }
                single(qualifier = okHttpCacheQualifier) {
                    // 10 MB cache in the app's cache directory
                    Cache(androidContext().cacheDir, 10485760L)
                }
                single<ObjectMapper> {
                    ObjectMapper().registerModule(KotlinModule())
                }

                // Interceptors run in the order they are added, so the log shows requests after
                // the auth interceptor has changed them. The pool keeps up to 6 idle connections
                // for 300000 ms (5 minutes), and each timeout is 30 seconds. Resolving this client
                // fails unless BffAuthModule's interceptor is registered.
                single<OkHttpClient>(qualifier = okHttpClientQualifier) {
                    OkHttpClient.Builder()
                        .cache(get<Cache>(qualifier = okHttpCacheQualifier))
                        .connectionPool(
                            ConnectionPool(
                                6,
                                300000L,
                                TimeUnit.MILLISECONDS
                            )
                        )
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(30000L, TimeUnit.MILLISECONDS)
                        .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                        .addInterceptor(get<Interceptor>(qualifier = BffAuthModule.authInterceptorQualifier))
                        .addInterceptor(get<Interceptor>(loggingInterceptorQualifier))
                        .build()
                }
                // A factory, so each lookup creates a new converter factory, but all of them share
                // the single ObjectMapper.
                factory<Converter.Factory> {
                    JacksonConverterFactory.create(get())
                }
                // Retrofit builder for the API endpoint passed as the first definition parameter
                factory { parameters ->
                    val apiEndpoint = parameters.get<String>(0)
                    Retrofit.Builder()
                        .baseUrl(if (!apiEndpoint.endsWith("/")) "$apiEndpoint/" else apiEndpoint)
                        .addConverterFactory(get<Converter.Factory>())
                }
            }
}

/*
 * Builds a Koin module that wires the BFF client: a shared auth interceptor, per-call factories
 * for the service provider, request service and data source, and shared signer and authorizer.
 * Callers resolve BFFRequest or BFFDataSource with runtime parameters. The BFFRequest factory
 * passes its base URL on to the provider factory.
 */
package com.melvero.mca.gvpclient.di

import com.melvero.mca.gvpclient.request.bff.BFFDataSource
import com.melvero.mca.gvpclient.request.bff.BFFRemoteDataSource
import com.melvero.mca.gvpclient.request.bff.BFFRequest
import com.melvero.mca.gvpclient.request.bff.BFFServiceProvider
import com.melvero.mca.gvpclient.request.bff.BFFSourceMode
import com.melvero.mca.gvpclient.request.bff.KoinBFFServiceProvider
import com.melvero.mca.gvpclient.request.bff.MockBFFDataSource
import com.melvero.mca.gvpclient.request.bff.auth.BffAuthInterceptor
import com.melvero.mca.gvpclient.request.bff.auth.BffAuthSigner
import com.melvero.mca.gvpclient.request.bff.auth.BFFAuthorizationProvider
import com.melvero.mca.gvpclient.request.bff.auth.BffAuthorizer
import com.melvero.mca.gvpclient.request.bff.auth.OAuthSigner
import okhttp3.Interceptor
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.module.Module
import org.koin.dsl.module

object BffAuthModule : KoinModuleProvider {
    val authInterceptorQualifier = named("NAMED_AUTH_INTERCEPTOR")

    override val module: Module get() = module {
        // Registered under authInterceptorQualifier, so it can be resolved only with that
        // qualifier, and one instance is reused.
        single<Interceptor>(authInterceptorQualifier) { BffAuthInterceptor()  }

        factory<BFFServiceProvider> { (baseUrlConfig: String) ->
            KoinBFFServiceProvider(baseUrlConfig)
        }

        // The base URL is forwarded to the service provider as a parameter
        factory<BFFRequest> { (baseUrlConfig: String) ->
            val provider = get<BFFServiceProvider> { parametersOf(baseUrlConfig) }
            provider.getService()
        }

        // Expects two parameters in this order: the base URL string, then a BFFSourceMode. A wrong
        // order or type fails when resolved.
        factory<BFFDataSource> { params ->
            val urlBase: String = params.get(0)
            val mode: BFFSourceMode = params.get(1)

            // Only REAL selects the remote source, and every other mode falls back to the mock.
            if(mode == BFFSourceMode.REAL)
                BFFRemoteDataSource(urlBase)
            else
                MockBFFDataSource(urlBase)
        }

        single<BffAuthSigner> { OAuthSigner() }
        single<BFFAuthorizationProvider> { BffAuthorizer() }
    }
}

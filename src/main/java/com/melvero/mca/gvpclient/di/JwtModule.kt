package com.melvero.mca.gvpclient.di

import arrow.core.Either
import arrow.core.Try
import com.auth0.android.jwt.JWT
import org.koin.core.module.Module
import org.koin.dsl.module

object JwtModule : KoinModuleProvider {
    /**
     * The getter builds a fresh Module on each read, so reads are not shared instances.
     */
    override val module: Module
        get() = module {
            // Provides a parser that turns a raw token into a JWT, or the non-fatal error it raised
            single<(String) -> Either<Throwable, JWT>> {
                { token: String ->
                    Try { JWT(token) }.toEither()
                }
            }
        }
}

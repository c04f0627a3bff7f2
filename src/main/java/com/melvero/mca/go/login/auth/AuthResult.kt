/*
 * Sealed root of the results that OidcLoginUseCase.invoke returns.
 */
package com.melvero.mca.go.login.auth

sealed class AuthResult

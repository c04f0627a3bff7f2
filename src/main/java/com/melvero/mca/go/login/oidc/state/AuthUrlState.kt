/*
 * Holds an authorization URL, emitted when the hybrid page reports a registration status.
 */
package com.melvero.mca.go.login.oidc.state

class AuthUrlState(private val url: String): OidcState2()

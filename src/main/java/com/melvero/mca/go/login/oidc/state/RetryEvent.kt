package com.melvero.mca.go.login.oidc.state

/**
 * A stateless OidcState singleton event; every reference shares one instance.
 */
object RetryEvent: OidcState()

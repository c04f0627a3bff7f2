package com.melvero.mca.go.login.oidc.state

/**
 * An OidcState event carrying a single non-null user name string.
 */
class UserNameEvent(val userName: String): OidcState()

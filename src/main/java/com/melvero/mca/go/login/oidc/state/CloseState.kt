package com.melvero.mca.go.login.oidc.state

/**
 * A singleton OidcState2, emitted when the hybrid page posts the register_close action.
 */
object CloseState: OidcState2()

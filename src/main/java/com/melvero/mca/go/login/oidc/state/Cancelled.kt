/*
 * A single shared OidcState2 instance that carries no data.
 */
package com.melvero.mca.go.login.oidc.state

internal object Cancelled : OidcState2()

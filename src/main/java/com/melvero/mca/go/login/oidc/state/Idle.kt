/*
 * A single shared instance of OidcState that carries no data.
 */
package com.melvero.mca.go.login.oidc.state

object Idle : OidcState()

/*
 * Holds a non-null logout URL string as an OidcState2 value.
 */
package com.melvero.mca.go.login.oidc.state

internal class LogoutUrlReady(val url : String) : OidcState2()

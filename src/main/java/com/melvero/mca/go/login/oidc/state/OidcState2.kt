/*
 * Declares OidcState2 as an empty sealed class with no body.
 */
package com.melvero.mca.go.login.oidc.state

sealed class OidcState2

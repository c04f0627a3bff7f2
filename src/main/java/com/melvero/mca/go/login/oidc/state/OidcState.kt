/*
 * Sealed base type; its subclasses must be declared in this package.
 */
package com.melvero.mca.go.login.oidc.state

sealed class OidcState

/*
 * A stateless OidcState event; being an object, every reference shares one instance.
 */
package com.melvero.mca.go.login.oidc.state

object BackEvent: OidcState()

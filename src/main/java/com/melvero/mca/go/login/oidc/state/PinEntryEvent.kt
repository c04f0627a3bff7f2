/*
 * An OidcState event carrying parental and purchase PINs, either of which may be null.
 */
package com.melvero.mca.go.login.oidc.state

class PinEntryEvent(val parentalPin: String?, val purchasePin: String?): OidcState()

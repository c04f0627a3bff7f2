/*
 * Wraps a BuildOidcAuthResponse so it can be passed on as an AuthResult.
 */
package com.melvero.mca.go.login.auth

import com.melvero.mca.gvpclient.model.BuildOidcAuthResponse

class OidcResponseState(val response: BuildOidcAuthResponse) : AuthResult()

/*
 * Holds a loaded User as an OidcState2 value.
 */
package com.melvero.mca.go.login.oidc.state

import com.melvero.mca.gvpclient.model.User

internal class UserLoaded(val user : User) : OidcState2()

/*
 * Holds an AutologinStatus as an OidcState2 value.
 */
package com.melvero.mca.go.login.oidc.state

import com.melvero.mca.go.login.activities.hybridge.AutologinStatus

internal class AutologinResult(val status : AutologinStatus) : OidcState2()

/*
 * An OidcState event that wraps a single AutologinStatus value.
 */
package com.melvero.mca.go.login.oidc.state

import com.melvero.mca.go.login.activities.hybridge.AutologinStatus

class AutologinStatusEvent(val status: AutologinStatus): OidcState()

/*
 * Sealed request states: Idle, Pending and Empty are singletons, the rest carry nullable result
 * text.
 */
package com.melvero.mca.go.aura.state

import com.melvero.mca.aura.model.ui.UIAuraRequestType

sealed class RequestState {

    object Idle : RequestState()
    object Pending : RequestState()
    class Success (val result :String?) : RequestState()
    class Partial (val partialResult :String?) : RequestState()
    /**
     * Unlike Success, it also records the request type input.
     */
    class Response (val result :String?, val input :UIAuraRequestType) : RequestState()
    object Empty : RequestState()

}

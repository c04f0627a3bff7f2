/*
 * Sealed message payload with an Empty case, wrapped by ViewEvent.MessageWrapper.
 */
package com.melvero.mca.go.aura.state

sealed class MessageData {

    object Empty : MessageData()

}

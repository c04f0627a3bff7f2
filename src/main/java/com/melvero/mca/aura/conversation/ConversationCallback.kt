/*
 * Reports an asynchronous conversation result of type T or an error message.
 */
package com.melvero.mca.aura.conversation

interface ConversationCallback<in T> {
    fun onResult(response: T)
    fun onError(message: String)
}

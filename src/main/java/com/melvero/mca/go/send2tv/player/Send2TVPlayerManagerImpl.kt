/*
 * Routes each content update from the remote to the registered listener. The first update after
 * creation or clear() asks the listener to send its content to the remote, and later updates ask
 * it to take the remote's content. forceUpdate() skips that first push.
 */
package com.melvero.mca.go.send2tv.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext

class Send2TVPlayerManagerImpl : Send2TVPlayerManager, CoroutineScope by CoroutineScope(Dispatchers.Default), KoinComponent {

    private var listener: Send2TVPlayerListener? = null
    /**
     * Stays true until an update reaches a listener or forceUpdate() is called.
     */
    private var isListenerContentPriorityForSend2TV = true

    override fun registerListener(listener: Send2TVPlayerListener) {
        this.listener = listener
    }

    override fun unregisterListener() {
        listener = null
    }

    override fun onContentUpdatedInRemote() {
        // With no listener, nothing runs and the flag stays set, so the push waits for the next
        // update that finds a listener.
        listener?.apply {
            if (isListenerContentPriorityForSend2TV) {
                onSend2TVSendContentToRemote()
                isListenerContentPriorityForSend2TV = false
            } else
                onSend2TVUpdatePlayerWithRemoteContent()
        }
    }

    /**
     * Lets the next listener's first update push content again.
     */
    override fun clear() {
        unregisterListener()
        isListenerContentPriorityForSend2TV = true
    }

    override fun forceUpdate() {
        isListenerContentPriorityForSend2TV = false
    }

    override fun getKoin(): Koin {
        return GlobalContext.get().koin
    }

    companion object {
        private val TAG: String = Send2TVPlayerManagerImpl::class.java.simpleName
    }
}

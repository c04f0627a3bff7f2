package com.melvero.mca.go.send2tv.player

/**
 * Watches what the remote plays while a player screen casts.
 */
interface Send2TVPlayerContentObserver {
    fun startObserving()

    fun stopObserving()
}

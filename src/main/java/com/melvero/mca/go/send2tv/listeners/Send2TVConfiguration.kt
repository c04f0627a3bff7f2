package com.melvero.mca.go.send2tv.listeners

/**
 * Hooks the screens into the cast session: listening while the app is in front, and forgetting the
 * session on logout.
 */
interface Send2TVConfiguration {
    fun registerListeners()
    fun unRegisterListeners()
    fun clear()
}

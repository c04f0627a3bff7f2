package com.melvero.mca.go.send2tv.player

/**
 * Keeps the player screen that casts in step with the remote (see [Send2TVPlayerListener]).
 */
interface Send2TVPlayerManager {
    fun registerListener(listener: Send2TVPlayerListener)
    fun unregisterListener()
    fun onContentUpdatedInRemote()
    fun clear()
    fun forceUpdate()
}

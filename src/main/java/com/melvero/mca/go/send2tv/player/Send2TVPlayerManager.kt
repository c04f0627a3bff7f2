package com.melvero.mca.go.send2tv.player

/**
 * Keeps the player screen that is registered in step with what the TV plays.
 */
interface Send2TVPlayerManager {
    fun registerListener(listener: Send2TVPlayerListener)

    fun unregisterListener()

    /** The TV reports new content: the screen sends its own the first time, then follows the TV's. */
    fun onContentUpdatedInRemote()

    fun clear()

    fun forceUpdate()
}

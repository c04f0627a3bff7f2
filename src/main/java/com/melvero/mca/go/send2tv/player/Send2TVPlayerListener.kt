package com.melvero.mca.go.send2tv.player

/**
 * A player screen that Send2TVPlayerManager keeps in step with the remote: on the first remote
 * update the screen sends its own content, on later ones it takes the remote's.
 */
interface Send2TVPlayerListener {
    fun onSend2TVSendContentToRemote()

    fun onSend2TVUpdatePlayerWithRemoteContent()
}

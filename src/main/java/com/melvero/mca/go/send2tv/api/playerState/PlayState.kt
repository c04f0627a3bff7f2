package com.melvero.mca.go.send2tv.api.playerState

/**
 * Player play state
 */
enum class PlayState {

    /**
     * Player is currently playing
     */
    PLAYING,

    /**
     * Player is currently paused
     */
    PAUSED,

    /**
     * Player is currently stopped
     */
    STOPPED,

    /**
     * Player is currently loading content
     */
    LOADING,

    /**
     * Player requires pin code
     */
    PIN_REQUEST
}

/*
 * Predicates on PlayState. Each is true only for the one constant it tests, so exactly one holds
 * for any value.
 */
package com.melvero.mca.go.send2tv.api.playerState

fun PlayState.isPlaying(): Boolean {
    return this == PlayState.PLAYING
}

fun PlayState.isPaused(): Boolean {
    return this == PlayState.PAUSED
}

fun PlayState.isStopped(): Boolean {
    return this == PlayState.STOPPED
}

fun PlayState.isLoading(): Boolean {
    return this == PlayState.LOADING
}

fun PlayState.isPinRequest(): Boolean {
    return this == PlayState.PIN_REQUEST
}

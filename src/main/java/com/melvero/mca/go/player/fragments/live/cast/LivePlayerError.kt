/*
 * Two error kinds for a live player: a generic failure and a network failure.
 */
package com.melvero.mca.go.player.fragments.live.cast

enum class LivePlayerError {
    LivePlayerGenericError,
    LivePlayerNetworkError
}

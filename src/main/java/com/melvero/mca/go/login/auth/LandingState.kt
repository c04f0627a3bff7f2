/*
 * Result of preloading landing images: ready, or error.
 */
package com.melvero.mca.go.login.auth

sealed class LandingState {
    object ReadyState: LandingState()
    object ErrorState: LandingState()
}

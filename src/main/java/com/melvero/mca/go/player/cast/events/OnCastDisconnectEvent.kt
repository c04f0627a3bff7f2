/*
 * Carries an integer error code, which is 0 when the caller passes none.
 */
package com.melvero.mca.go.player.cast.events

data class OnCastDisconnectEvent(val errorCode: Int = 0)

/*
 * Carries a player error: type, code, extra text and the isStopPlayer flag.
 */
package com.melvero.mca.go.player.overlay.state.event

import com.melvero.mca.playlist.type.ErrorType

data class ErrorEvent(val errorType: ErrorType?, val errorCode: String?, val isStopPlayer: Boolean, val extra: String?)

/*
 * Extension predicates group PlayStatus values so callers test categories rather than single
 * constants.
 */
@file:JvmName("PlayStatusKt")

package com.melvero.mca.go.utils.playback

/**
 * NoDataPlayError counts as playable, so a missing schedule does not stop playback.
 */
fun PlayStatus.isPlayable() = this == PlayStatus.Allowed || this == PlayStatus.NoDataPlayError

fun PlayStatus.isWifiError() = this == PlayStatus.WifiPlayError
fun PlayStatus.isMNError() = this == PlayStatus.MNPlayError
private fun PlayStatus.isWifiAndMNError() = this == PlayStatus.WifiAndMNPlayError
private fun PlayStatus.isBlackoutTargetError() = this == PlayStatus.BlackoutTargetPlayError
private fun PlayStatus.isBlackoutAreaError()   = this == PlayStatus.BlackoutAreaPlayError
/**
 * WifiAndMNPlayError is grouped with the blackout errors here.
 */
fun PlayStatus.isBlackoutError() =
    isBlackoutTargetError() || isBlackoutAreaError() || isWifiAndMNError()

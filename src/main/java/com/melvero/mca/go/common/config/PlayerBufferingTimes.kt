/*
 * Holds the initial, max and playback buffering times as three Longs.
 */
package com.melvero.mca.go.common.config

data class PlayerBufferingTimes (
        val initial: Long,
        val max: Long,
        val playback: Long)

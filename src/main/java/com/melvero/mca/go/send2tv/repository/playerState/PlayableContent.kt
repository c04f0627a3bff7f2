package com.melvero.mca.go.send2tv.repository.playerState

import arrow.core.Option

/**
 * What the paired device reports it plays.
 */
data class PlayableContent(
    val contentTitle: Option<String>,
    val currentContent: Option<String>,
    val audioList: List<String>,
    val currentAudio: Option<String>,
    val subtitleList: List<String>,
    val currentPosition: Option<Long>,
    val currentSubtitle: Option<String>,
    val isTrailer: Boolean,
    val contentDuration: Option<Long>,
    val contentQuality: Option<String>,
    val deviceType: Option<String>,
    val liveEventEnd: Option<Long>,
    val liveEventStart: Option<Long>,
    val contentMode: Option<String>
)

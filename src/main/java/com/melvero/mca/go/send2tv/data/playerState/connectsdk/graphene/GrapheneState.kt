/*
 * Holds a snapshot of player state in which every field is an arrow Option that defaults to empty,
 * so a field that was never reported stays distinct from a reported value without using nulls. The
 * isError extension reads only the error field to decide whether the snapshot reports a failure.
 */
package com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene

import arrow.core.Option
import arrow.core.getOrElse

import com.melvero.mca.go.send2tv.utils.isBlankOrEmpty

/**
 * As a data class, equality covers all fields, and copy can update a few fields while the rest
 * keep their values.
 */
data class GrapheneState(
    val accountId: Option<String> = Option.empty(),
    val contentMode: Option<GrapheneContentMode> = Option.empty(),
    val currentContent: Option<String> = Option.empty(),
    val liveEventStart: Option<Long> = Option.empty(),
    val liveEventEnd: Option<Long> = Option.empty(),
    val contentTitle: Option<String> = Option.empty(),
    val contentQuality: Option<GrapheneContentQuality> = Option.empty(),
    val contentDuration: Option<Long> = Option.empty(),
    val currentPosition: Option<Long> = Option.empty(),
    val subtitleList: Option<List<String>> = Option.empty(),
    val currentSubtitle: Option<String> = Option.empty(),
    val audioList: Option<List<String>> = Option.empty(),
    val currentAudio: Option<String> = Option.empty(),
    val isTrailer: Option<Boolean> = Option.empty(),
    val volume: Option<Int> = Option.empty(),
    val availableSpeed: Option<List<String>> = Option.empty(),
    val currentSpeed: Option<String> = Option.empty(),
    val error: Option<String> = Option.empty(),
    val deviceType: Option<String> = Option.empty(),
    val enabled: Option<Boolean> = Option.empty(),
    val buffering: Option<Boolean> = Option.empty(),
    val isRequestingPIN: Option<Boolean> = Option.empty()
)

/**
 * An empty error gives false; a present error gives true only when isBlankOrEmpty returns false
 * for its text.
 */
fun GrapheneState.isError(): Boolean = error.map { !it.isBlankOrEmpty() }.getOrElse { false }

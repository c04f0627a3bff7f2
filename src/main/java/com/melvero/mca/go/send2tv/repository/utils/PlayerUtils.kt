/*
 * Copies the player's current playable content into a Send2TV content description and turns the
 * content mode name into an enum value.
 */
package com.melvero.mca.go.send2tv.repository.utils

import arrow.core.Option
import arrow.core.toOption
import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent
import com.melvero.mca.go.send2tv.repository.playerState.PlayableContent

/**
 * Wrapping a newly built, non-null object means the result is always Some. Only contentMode
 * changes on the way: each name goes through toContentMode.
 */
fun PlayableContent.toSend2TVContent(): Option<Send2TVContent> =
    Send2TVContent(
        title = this.contentTitle,
        content = this.currentContent,
        audioList = this.audioList,
        currentAudio = this.currentAudio,
        currentPosition = this.currentPosition,
        subtitleList = this.subtitleList,
        currentSubtitle = this.currentSubtitle,
        isTrailer = this.isTrailer,
        duration = this.contentDuration,
        quality = this.contentQuality,
        deviceType = this.deviceType,
        eventEndTime = this.liveEventEnd,
        eventStartTime = this.liveEventStart,
        contentMode = this.contentMode.map { it.toContentMode() }
    ).toOption()

// Unknown mode names fall back to NONE
private fun String.toContentMode(): Send2TVContent.ContentMode {

    // The match is exact and case-sensitive against the enum constant names, so a name that
    // differs only in letter case also becomes NONE.
    return Send2TVContent.ContentMode.values().firstOrNull { it.name == this } ?: Send2TVContent.ContentMode.NONE
}

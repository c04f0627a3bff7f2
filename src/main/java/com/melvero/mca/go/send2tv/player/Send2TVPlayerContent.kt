/*
 * Holds what a TV's player reports as optional fields, with checks on its mode and media type and
 * a conversion of its mode to Send2TVContent's mode enum. The checks on Option<ContentMode> treat
 * a missing mode as NONE, while the conversion keeps a missing mode apart from an explicit NONE.
 */
package com.melvero.mca.go.send2tv.player

import android.net.Uri
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse

import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent.ContentMode
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent.ContentMode.APP
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent.ContentMode.ATV
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent.ContentMode.LIVE
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent.ContentMode.NONE
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent.ContentMode.REC
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent.ContentMode.VOD
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.model.type.MovieType

/**
 * What a TV (set-top box or Chromecast) is playing, as its player reports it. Fields the device
 * does not report stay empty.
 */
data class Send2TVPlayerContent(
    val title: Option<String> = None,
    /** The content's pid. */
    val content: Option<String> = None,
    val description: Option<String> = None,
    val availableAudioLanguages: List<String> = emptyList(),
    val currentAudioLanguage: Option<String> = None,
    val availableSubtitleLanguages: List<String> = emptyList(),
    val currentSubtitleLanguage: Option<String> = None,
    val currentPosition: Option<Long> = None,
    val mediaType: MediaType = MediaType.UNKNOWN,
    val movieType: MovieType = MovieType.UNKNOWN,
    val totalDuration: Option<Long> = None,
    val levelsQuality: Option<String> = None,
    /** The kind of device that plays it. */
    val remoteType: Option<String> = None,
    val contentStartTime: Option<Long> = None,
    val contentEndTime: Option<Long> = None,
    val contentMode: Option<ContentMode> = None,
    /** The cover and the landscape image. */
    val smallImage: Option<Uri> = None,
    val largeImage: Option<Uri> = None
) {
    /**
     * The kind of playback the device reports, with NONE as an explicit value of its own.
     */
    enum class ContentMode {
        LIVE, VOD, REC, APP, ATV, NONE
    }
}

fun ContentMode.isLive(): Boolean             = this == LIVE
/**
 * A missing mode is checked as NONE, so None.isLive() compares NONE with LIVE and returns false;
 * the isVod, isRec, isApp and isAtv variants below work the same way.
 */
fun Option<ContentMode>.isLive(): Boolean     = this.getOrElse { NONE }.isLive()

fun ContentMode.isVod(): Boolean              = this == VOD
fun Option<ContentMode>.isVod(): Boolean      = this.getOrElse { NONE }.isVod()

fun ContentMode.isRec(): Boolean              = this == REC
fun Option<ContentMode>.isRec(): Boolean      = this.getOrElse { NONE }.isRec()

fun ContentMode.isApp(): Boolean              = this == APP
fun Option<ContentMode>.isApp(): Boolean      = this.getOrElse { NONE }.isApp()

fun ContentMode.isAtv(): Boolean              = this == ATV
fun Option<ContentMode>.isAtv(): Boolean      = this.getOrElse { NONE }.isAtv()

/**
 * Because of the NONE fallback, this returns true both for None and for Some(NONE), so it cannot
 * tell an unreported mode from an explicit NONE.
 */
fun Option<ContentMode>.isNone(): Boolean     = this.getOrElse { NONE }.isNone()
fun ContentMode.isNone(): Boolean             = this == NONE

// Media type

fun Send2TVPlayerContent.isTrailer(): Boolean       = this.mediaType == MediaType.TRAILER
/**
 * Content built without a mediaType keeps MediaType.UNKNOWN, so isUnknown() returns true for it
 * and isTrailer() and isMovie() return false.
 */
fun Send2TVPlayerContent.isMovie(): Boolean         = this.mediaType == MediaType.MOVIE
fun Send2TVPlayerContent.isUnknown(): Boolean       = this.mediaType == MediaType.UNKNOWN

// Convertions

fun Send2TVPlayerContent.toSend2TVContentMode(): Option<Send2TVContent.ContentMode> =
    when (val mode = this.contentMode) {
        is None -> None
        is Some -> when (mode.t) {
            // Each constant maps by name to its Send2TVContent counterpart; since this `when` is
            // used as a value and must be exhaustive, adding a ContentMode constant won't compile
            // until it gets a branch here.
            LIVE -> Some(Send2TVContent.ContentMode.LIVE)
            VOD -> Some(Send2TVContent.ContentMode.VOD)
            REC -> Some(Send2TVContent.ContentMode.REC)
            APP -> Some(Send2TVContent.ContentMode.APP)
            ATV -> Some(Send2TVContent.ContentMode.ATV)
            // Unlike isNone(), this keeps None as None, and only an explicit NONE becomes
            // Some(NONE).
            NONE -> Some(Send2TVContent.ContentMode.NONE)
        }
    }

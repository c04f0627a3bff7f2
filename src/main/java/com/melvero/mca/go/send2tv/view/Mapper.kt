/*
 * Converts send-to-TV device, play-state and player-content models into view models for the pairer
 * and the miniplayer, and maps content modes between the player and API enums. Content-type checks
 * delegate to the content mode, and string lists become cast configuration items with sequential
 * ids.
 */
package com.melvero.mca.go.send2tv.view

import com.melvero.mca.go.cast.config.CastConfigurationItem
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.player.isAtv
import com.melvero.mca.go.send2tv.player.isLive
import com.melvero.mca.go.send2tv.player.isNone
import com.melvero.mca.go.send2tv.player.isVod
import com.melvero.mca.go.send2tv.view.miniplayer.Loading
import com.melvero.mca.go.send2tv.view.miniplayer.MiniPlayerPlayerState
import com.melvero.mca.go.send2tv.view.miniplayer.MiniplayerContent
import com.melvero.mca.go.send2tv.view.miniplayer.Pause
import com.melvero.mca.go.send2tv.view.miniplayer.PinRequest
import com.melvero.mca.go.send2tv.view.miniplayer.Play
import com.melvero.mca.go.send2tv.view.pairer.Send2TVDisplayDevice

fun Send2TVDevice.toSend2TVDisplayDevice() = Send2TVDisplayDevice(id, name, type)

/**
 * The miniplayer state names the button to show, so a playing TV maps to Pause and a paused one to
 * Play; any state not listed also falls back to Play.
 */
fun PlayState.toSend2MiniplayerState(miniplayerContent: MiniplayerContent, remoteType: RemoteType): MiniPlayerPlayerState = when (this) {
    PlayState.LOADING -> Loading(miniplayerContent)
    PlayState.PLAYING -> Pause(miniplayerContent)
    PlayState.PAUSED -> Play(miniplayerContent)
    PlayState.PIN_REQUEST -> PinRequest(miniplayerContent, remoteType)
    else -> Play(miniplayerContent)
}

fun Send2TVPlayerContent.isLive() = contentMode.isLive()
fun Send2TVPlayerContent.isAtv() = contentMode.isAtv()
fun Send2TVPlayerContent.isVoD() = contentMode.isVod()
fun Send2TVPlayerContent.isNone() = contentMode.isNone()

/**
 * A missing title becomes an empty string. The advance-TV flag overrides the content mode with
 * ATV; otherwise the optional mode is unwrapped, possibly to null, and mapped below.
 */
fun Send2TVPlayerContent.toMiniplayerContent(isAdvanceTV: Boolean = false, deviceName: String) = MiniplayerContent(
    title = title.fold(
        ifEmpty = {
            ""
        },
        ifSome = {
            it
        }
    ),
    deviceName = deviceName,
    contentType = if (isAdvanceTV) {
        MiniplayerContent.ContentType.ATV
    } else {
        contentMode.orNull().toMiniplayerContentMode()
    }
)

/**
 * Only LIVE and VOD have their own miniplayer types; every other mode and null map to DEFAULT.
 */
fun Send2TVPlayerContent.ContentMode?.toMiniplayerContentMode() = when (this) {
    Send2TVPlayerContent.ContentMode.LIVE -> MiniplayerContent.ContentType.LIVE
    Send2TVPlayerContent.ContentMode.VOD -> MiniplayerContent.ContentType.VOD
    else -> MiniplayerContent.ContentType.DEFAULT
}

/**
 * Null and any mode not listed map to NONE.
 */
fun Send2TVPlayerContent.ContentMode?.toSend2TVContentMode() = when (this) {
    Send2TVPlayerContent.ContentMode.LIVE -> Send2TVContent.ContentMode.LIVE
    Send2TVPlayerContent.ContentMode.VOD -> Send2TVContent.ContentMode.VOD
    Send2TVPlayerContent.ContentMode.ATV -> Send2TVContent.ContentMode.ATV
    Send2TVPlayerContent.ContentMode.REC -> Send2TVContent.ContentMode.REC
    Send2TVPlayerContent.ContentMode.APP -> Send2TVContent.ContentMode.APP
    else -> Send2TVContent.ContentMode.NONE
}

/**
 * Empty strings are dropped before indexing so ids stay contiguous: ["en", "", "fr"] gives 0 for
 * "en" and 1 for "fr".
 */
fun List<String>.toCastConfigurationItem() = filter {
    it.isNotEmpty()
}.mapIndexed { index, value -> toCastConfigurationItem(value, index.toLong()) }

/**
 * Adds a "zxx" item after the filtered entries, with an id equal to their count: ["en", "", "fr"]
 * gives ids 0 and 1, then "zxx" at 2.
 */
fun List<String>.toCastConfigurationItemWithVoidItem() = filter {
    it.isNotEmpty()
}.run {
    toCastConfigurationItem().toMutableList().apply {
        add(
            toCastConfigurationItem("zxx", size.toLong())
        )
    }
}

fun toCastConfigurationItem(value: String, itemId: Long) = CastConfigurationItem(itemId, value)

/*
 * Turns status data from a Graphene device into app models. String.toGrapheneState pulls the child
 * elements of an additionalData XML block into a key/value map. Map.toGrapheneState then turns
 * that map into a GrapheneState made of optional fields. That state is mapped to PlayableContent
 * or to a PlayState. Because the XML path goes through the map path, both read the same key
 * constants below. A ConnectSDK device is mapped to a Send2TVDevice separately.
 */
package com.melvero.mca.go.send2tv.data.launcher.connectsdk.graphene

import androidx.annotation.VisibleForTesting
import arrow.core.None
import arrow.core.Some
import arrow.core.Try
import arrow.core.getOrElse
import arrow.core.toOption
import com.connectsdk.device.ConnectableDevice
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene.GrapheneContentMode
import com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene.GrapheneContentQuality
import com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene.GrapheneState
import com.melvero.mca.go.send2tv.data.utils.fromCommaSeparatedList
import com.melvero.mca.go.send2tv.error.NoAdditionalData
import com.melvero.mca.go.send2tv.repository.playerState.PlayableContent
import com.melvero.mca.go.send2tv.utils.getKoin
import com.melvero.mca.go.send2tv.utils.toBooleanOrNull
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * Only the children of this element are collected; every other element in the document is ignored.
 */
@VisibleForTesting
internal const val GRAPHENE_DATA_TAG = "additionalData"

/**
 * These keys are both the child element names inside additionalData and the map keys read by
 * Map.toGrapheneState.
 */
@VisibleForTesting
internal const val ACCOUNT_ID = "accountId"
@VisibleForTesting
internal const val CONTENT_MODE = "contentMode"
@VisibleForTesting
internal const val CURRENT_CONTENT = "currentContent"
@VisibleForTesting
internal const val LIVE_EVENT_START = "liveEventStart"
@VisibleForTesting
internal const val LIVE_EVENT_END = "liveEventEnd"
@VisibleForTesting
internal const val CONTENT_TITLE = "contentTitle"
@VisibleForTesting
internal const val CONTENT_QUALITY = "contentQuality"
@VisibleForTesting
internal const val CONTENT_DURATION = "contentDuration"
@VisibleForTesting
internal const val CURRENT_POSITION = "currentPosition"
@VisibleForTesting
internal const val SUBTITLE_LIST = "subtitleList"
@VisibleForTesting
internal const val ACTIVE_SUBTITLE = "activeSubtitle"
@VisibleForTesting
internal const val AUDIO_LIST = "audioList"
@VisibleForTesting
internal const val ACTIVE_AUDIO = "activeAudio"
@VisibleForTesting
internal const val IS_TRAILER = "isTrailer"
@VisibleForTesting
internal const val VOLUME = "volume"
@VisibleForTesting
internal const val AVAILABLE_SPEED = "availableSpeed"
@VisibleForTesting
internal const val CURRENT_SPEED = "currentSpeed"
@VisibleForTesting
internal const val ERROR = "error"
@VisibleForTesting
internal const val LIVE_CHANNEL = "liveChannel"
@VisibleForTesting
internal const val DEVICE_TYPE = "deviceType"
@VisibleForTesting
internal const val ENABLED = "enabled"
@VisibleForTesting
internal const val BUFFERING = "buffering"
@VisibleForTesting
internal const val IS_REQUESTING_PIN = "isRequestingPIN"

/**
 * These are the currentSpeed strings that toPlayState tells apart.
 */
@VisibleForTesting internal const val PLAYING_VALUE = "1"
@VisibleForTesting internal const val PAUSE_VALUE = "0"

/**
 * Arguments are positional, so their order must follow the GrapheneState constructor. A missing
 * key, or a value that fails to parse, becomes None; for example, volume "abc" gives toIntOrNull
 * null and so None.
 */
fun Map<String, String>.toGrapheneState(): GrapheneState = GrapheneState(
    this[ACCOUNT_ID].toOption(),
    this[CONTENT_MODE]?.let { GrapheneContentMode.getByValue(it) }.toOption(),
    this[CURRENT_CONTENT].toOption(),
    this[LIVE_EVENT_START]?.toLongOrNull().toOption(),
    this[LIVE_EVENT_END]?.toLongOrNull().toOption(),
    this[CONTENT_TITLE].toOption(),
    this[CONTENT_QUALITY]?.let { GrapheneContentQuality.getByValue(it) }.toOption(),
    this[CONTENT_DURATION]?.toLongOrNull().toOption(),
    this[CURRENT_POSITION]?.toLongOrNull().toOption(),
    this[SUBTITLE_LIST]?.fromCommaSeparatedList().toOption(),
    this[ACTIVE_SUBTITLE].toOption(),
    this[AUDIO_LIST]?.fromCommaSeparatedList().toOption(),
    this[ACTIVE_AUDIO].toOption(),
    this[IS_TRAILER]?.toBooleanOrNull().toOption(),
    this[VOLUME]?.toIntOrNull().toOption(),
    this[AVAILABLE_SPEED]?.fromCommaSeparatedList().toOption(),
    this[CURRENT_SPEED].toOption(),
    this[ERROR].toOption(),
    this[DEVICE_TYPE].toOption(),
    this[ENABLED]?.toBooleanOrNull().toOption(),
    this[BUFFERING]?.toBooleanOrNull().toOption(),
    this[IS_REQUESTING_PIN]?.toBooleanOrNull().toOption()
)

/**
 * Missing lists default to empty and a missing isTrailer to false. Content quality and mode are
 * passed on as their value and name strings, and the other optional fields are passed through as
 * they are.
 */
fun GrapheneState.toPlayableContent(): PlayableContent = PlayableContent(
    contentTitle = contentTitle,
    currentContent = currentContent,
    audioList = audioList.getOrElse { emptyList() },
    currentAudio = currentAudio,
    subtitleList = subtitleList.getOrElse { emptyList() },
    currentPosition = currentPosition,
    currentSubtitle = currentSubtitle,
    isTrailer = isTrailer.getOrElse { false },
    contentDuration = contentDuration.flatMap { it.toOption() },
    contentQuality = contentQuality.map { it.value },
    deviceType = deviceType,
    liveEventEnd = liveEventEnd,
    liveEventStart = liveEventStart,
    contentMode = contentMode.map { it.name }
)

/**
 * Any parser exception, and the NoAdditionalData thrown below, are caught by Try and returned as a
 * failure rather than thrown.
 */
fun String.toGrapheneState(): Try<GrapheneState> = Try {
    val parser: XmlPullParser = getKoin().get()
    parser.setInput(StringReader(this))

    val params = mutableMapOf<String, String>()
    var insideAdditionalData = false
    var additionalDataFound = false

    // This holds the name of the latest start tag inside the block, so that text events can be
    // stored under it.
    var tag: String? = null
    var eventType = parser.eventType
    while (eventType != XmlPullParser.END_DOCUMENT) {
        if (insideAdditionalData) {
            when (eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                // Text is stored only while a child tag is open. For example,
                // <additionalData><volume>5</volume></additionalData> yields {volume=5}. A
                // repeated element overwrites the earlier value, and whitespace between children
                // is skipped because END_TAG resets tag to null.
                XmlPullParser.TEXT -> if (tag != null) params[tag] = parser.text
                XmlPullParser.END_TAG -> {
                    tag = null
                    // Closing additionalData ends collection. A later additionalData block would
                    // reopen collection and merge into the same map.
                    if (parser.name == GRAPHENE_DATA_TAG) insideAdditionalData = false
                }
            }
        } else {
            when (eventType) {
                XmlPullParser.START_TAG -> if (parser.name == GRAPHENE_DATA_TAG) {
                    insideAdditionalData = true
                    additionalDataFound = true
                }
                XmlPullParser.END_TAG -> if (parser.name == GRAPHENE_DATA_TAG) {
                    insideAdditionalData = false
                }
            }
        }
        eventType = parser.next()
    }

    // An empty additionalData block still counts as found, so it produces a state with every field
    // None.
    if (!additionalDataFound) throw NoAdditionalData

    params.toGrapheneState()
}

/**
 * The checks run in a fixed order. A missing mode, or mode NONE, gives STOPPED. After that,
 * buffering wins over a PIN request. Otherwise speed "1" means PLAYING, and "0", a missing speed
 * or any other value means PAUSED.
 */
fun GrapheneState.toPlayState(): PlayState = when (contentMode) {
    is None -> PlayState.STOPPED
    is Some -> when {
        contentMode.t == GrapheneContentMode.NONE -> PlayState.STOPPED
        buffering.getOrElse { false } -> PlayState.LOADING
        isRequestingPIN.getOrElse { false } -> PlayState.PIN_REQUEST
        else -> when (currentSpeed.getOrElse { PAUSE_VALUE }) {
            PLAYING_VALUE -> PlayState.PLAYING
            PAUSE_VALUE -> PlayState.PAUSED
            else -> PlayState.PAUSED
        }
    }
}

fun ConnectableDevice.toSend2TVDevice() = Send2TVDevice(
    id = serviceDescription?.uuid ?: id,
    name = friendlyName ?: "",
    type = RemoteType.STB,
    ipAddress = ipAddress ?: "0.0.0.0",
    manufacturer = serviceDescription?.manufacturer ?: "",
    model = modelName ?: ""
)

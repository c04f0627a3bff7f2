package com.melvero.mca.go.send2tv.listeners.launch.builder

import arrow.core.Option
import com.google.android.gms.cast.MediaInfo
import org.json.JSONObject

/**
 * What a player screen hands over to play on the TV: the media, the start position in
 * milliseconds, whether to start playing, the parental PIN and the cast custom data.
 */
class Send2TVLaunchParamsBuilder {
    var mediaInfo: Option<MediaInfo> = Option.empty()
        private set
    var time: Option<Long> = Option.empty()
        private set
    var autoPlay: Option<Boolean> = Option.empty()
        private set
    var pinCode: Option<String> = Option.empty()
        private set
    var customData: Option<JSONObject> = Option.empty()
        private set

    fun setMediaInfo(mediaInfo: MediaInfo?) = apply { this.mediaInfo = Option.fromNullable(mediaInfo) }
    fun setTime(time: Long) = apply { this.time = Option.just(time) }
    fun setAutoPlay(autoPlay: Boolean) = apply { this.autoPlay = Option.just(autoPlay) }
    fun setPinCode(pinCode: String?) = apply { this.pinCode = Option.fromNullable(pinCode) }
    fun setCustomData(customData: JSONObject?) = apply { this.customData = Option.fromNullable(customData) }
}

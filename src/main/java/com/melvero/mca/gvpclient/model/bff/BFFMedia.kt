package com.melvero.mca.gvpclient.model.bff

import com.fasterxml.jackson.annotation.JsonProperty
import com.melvero.mca.gvpclient.model.interfaces.Video
import com.melvero.mca.gvpclient.model.type.DrmType
import com.melvero.mca.gvpclient.model.type.QualityType
import com.melvero.mca.gvpclient.model.type.StreamingType
import com.melvero.mca.gvpclient.util.ChannelIdParser

/**
 * The url and quality JSON fields bind to private backing fields, exposed only through the Video
 * getters.
 */
data class BFFMedia(
    val pid: String?,
    @JsonProperty("url")
    private val _url: String?, // Url
    val streamingType: Int = StreamingType.UNKNOWN.value(),
    val drmType: Int = DrmType.UNKNOWN.value(),
    @JsonProperty("quality")
    private val _quality: Int = QualityType.UNKNOWN.value()
) : Video {

    /**
     * Computed once at construction; getStreamingType and isDtp use this mapped value, not the raw
     * streamingType.
     */
    val realStreamingType = fromStreamingTypeToPlayType(streamingType)

    override fun getId(): Long = ChannelIdParser.parse(pid)

    // Video quality
    override fun getQuality(): QualityType = QualityType.fromInt(_quality)

    // Video Url
    override fun getUrl(): String? = _url

    // Content protection
    override fun getDrm(): DrmType = DrmType.fromInt(drmType)

    // Streaming type
    override fun getStreamingType(): StreamingType = StreamingType.fromInt(realStreamingType)

    // Optional properties
    override fun getLicenseServerUrl(): String? = null

    /**
     * True only when the DRM is DASH_WIDEVINE and the mapped streaming type is DASHAVC.
     */
    override fun isDtp(): Boolean = drmType == DrmType.DASH_WIDEVINE.value()
            && realStreamingType == StreamingType.DASHAVC.value()

    override fun getToken(): String? = null

    override fun getLocalMediaFile(): String = ""

}

/**
 * The BFF numbers its streaming types on its own (1 DASH, 2 Smooth Streaming); the play type is
 * the StreamingType value the players use. Any other number is UNKNOWN.
 */
private fun fromStreamingTypeToPlayType(streamingType: Int): Int = when (streamingType) {
    1 -> StreamingType.DASHAVC.value()
    2 -> StreamingType.SS.value()
    else -> StreamingType.UNKNOWN.value()
}

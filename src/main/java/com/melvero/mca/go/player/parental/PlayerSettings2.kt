/*
 * Provides player settings, substituting defaults when a configured value is missing or rejected.
 * Resume bounds and the retry, timeout and analytics integers fall back to fixed numbers. The six
 * buffering getters and six data-source getters each take one of three fields, initial, max or
 * playback, from per-stream-type times, falling back to ConfigurationUtils defaults for LIVE or
 * VOD. Apart from drmIssuerUrl, which is fixed when the object first initializes, each value is
 * read from GvpConfigManager on every access, so a configuration change shows on the next read.
 */
package com.melvero.mca.go.player.parental

import com.melvero.mca.go.common.config.AnalyticsConfig
import com.melvero.mca.go.common.config.ConfigurationUtils
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.config.PlayerBufferingSettings.BufferingHolder
import com.melvero.mca.go.common.config.StreamType2
import com.melvero.mca.playback.StreamingMode
import java.util.concurrent.TimeUnit

object PlayerSettings2 {

    /**
     * A missing or negative value becomes 10, and zero is kept.
     */
    val resumeUpperBound : Int
        get() {
            var value = GvpConfigManager.getKeyValues()?.player?.resume?.upperBound ?: -1
            if(value < 0) {
                value = 10
            }
            return value
        }

    val resumeLowerBound : Int
        get() {
            // A missing or negative lower bound becomes 60, and zero is kept.
            var value = GvpConfigManager.getKeyValues()?.player?.resume?.lowerBound ?: -1
            if(value < 0) {
                value = 60
            }
            return value
        }
    /** The licence server; the mca.backend.url setting points it at that server (as in runs and tests). */
    val drmIssuerUrl = System.getProperty("mca.backend.url")?.let { "$it/DashIssuer.aspx" } ?: "https://drm.example/DashIssuer.aspx"

    val retryCount: Int
        get() {
            // Passes the Android-specific holder before the general one, a non-negative test and
            // the default 7 to firstMatchingOrDefault.
            val settings = GvpConfigManager
            return ConfigurationUtils.firstMatchingOrDefault(
                BufferingHolder.AndroidLiveStartupOffset(settings),
                BufferingHolder.LiveStartupOffset(settings),
                { it >= 0 },
                7)
        }

    val retryLimit: Int
        get() {
            // Uses the same selection as retryCount over the max-bufferings holders, with 5 as the
            // default.
            val settings = GvpConfigManager
            return ConfigurationUtils.firstMatchingOrDefault(
                BufferingHolder.AndroidMaxBufferings(settings),
                BufferingHolder.MaxBufferings(settings),
                { it >= 0 },
                5)
        }

    val timeoutMillis: Long
        get() {
            val settings = GvpConfigManager
            val minBuffering = ConfigurationUtils.firstMatchingOrDefault(
                BufferingHolder.AndroidMinExcessiveBuffering(settings),
                BufferingHolder.MinExcessiveBuffering(settings),
                { it >= 0 },
                90)
            // The setting is in seconds, so the default 90 becomes 90000 milliseconds.
            return TimeUnit.MILLISECONDS.convert(minBuffering.toLong(), TimeUnit.SECONDS)
        }

    fun getYouboraIntegrationLevel(): StreamingMode {
        val analytics: AnalyticsConfig = GvpConfigManager
        // The chosen integer, defaulting to VOD_AND_LIVE.value, is turned back into a
        // StreamingMode by fromValue.
        return StreamingMode.fromValue(
            ConfigurationUtils.firstMatchingOrDefault(
                AnalyticsConfig.AnalyticsHelpers.YouboraLevelFromValues(analytics),
                AnalyticsConfig.AnalyticsHelpers.YouboraLevelFromGlobal(analytics),
                { it >= 0 },
                StreamingMode.VOD_AND_LIVE.value))
    }




    /**
     * These start as null and -1, and only code inside this object can change them.
     */
    var currentUrl: String? = null
        private set
    var currentIndex: Int = -1
        private set

    /**
     * First, Second and Third map to initial, max and playback, and each call re-reads the
     * configuration.
     */
    fun getLiveBufferingFirst(): Long = liveBufferingTimes().initial
    fun getVodBufferingFirst(): Long = vodBufferingTimes().initial
    fun getLiveBufferingSecond(): Long = liveBufferingTimes().max
    fun getVodBufferingSecond(): Long = vodBufferingTimes().max
    fun getLiveBufferingThird(): Long = liveBufferingTimes().playback
    fun getVodBufferingThird(): Long = vodBufferingTimes().playback

    //DataSource params: the Smooth Streaming buffers
    fun getLiveDataSourceFirst(): Long = liveDataSource().initial
    fun getVodDataSourceFirst(): Long = vodDataSource().initial
    fun getLiveDataSourceSecond(): Long = liveDataSource().max
    fun getVodDataSourceSecond(): Long = vodDataSource().max
    fun getLiveDataSourceThird(): Long = liveDataSource().playback
    fun getVodDataSourceThird(): Long = vodDataSource().playback

    // The configured buffering times, else the defaults of their stream type.
    private fun liveBufferingTimes() = GvpConfigManager.getLiveBufferingTimes() ?: ConfigurationUtils.defaultTimeoutSettings(StreamType2.LIVE)
    private fun vodBufferingTimes() = GvpConfigManager.getVodBufferingTimes() ?: ConfigurationUtils.defaultTimeoutSettings(StreamType2.VOD)
    /**
     * Builds the SSL holder and invokes it, and a null result takes the LIVE defaults.
     */
    private fun liveDataSource() = BufferingHolder.SslLiveBufferingTimes(GvpConfigManager)() ?: ConfigurationUtils.defaultTimeoutSettings(StreamType2.LIVE)
    private fun vodDataSource() = BufferingHolder.SslVodBufferingTimes(GvpConfigManager)() ?: ConfigurationUtils.defaultTimeoutSettings(StreamType2.VOD)
}

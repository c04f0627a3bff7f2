package com.melvero.mca.go.player.parental

import com.melvero.mca.go.common.config.AnalyticsConfig
import com.melvero.mca.go.common.config.ConfigurationUtils
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.config.PlayerConfig
import com.melvero.mca.playback.StreamingMode
import java.util.concurrent.TimeUnit

object PlayerSettings2 {

    /**
     * The cast throws if the config is not a PlayerConfig. A missing or negative value becomes 10,
     * and zero is kept.
     */
    val resumeUpperBound : Int
        get() {
            var value = (GvpConfigManager.config as PlayerConfig).keyValues()?.gvpPlayer?.resume?.upperBound ?: -1
            if(value < 0) {
                value = 10
            }
            return value
        }

    /**
     * Same rule, with default 60. With both defaults the lower bound (60) exceeds the upper bound
     * (10).
     */
    val resumeLowerBound : Int
        get() {
            var value = (GvpConfigManager.config as PlayerConfig).keyValues()?.gvpPlayer?.resume?.lowerBound ?: -1
            if(value < 0) {
                value = 60
            }
            return value
        }
    val drmIssuerUrl = "https://drm.example/DashIssuer.aspx"

    /**
     * The Android-specific startup offset is tried first, then the generic one, accepting only
     * non-negative values. Otherwise it is 7.
     */
    val retryCount: Int
        get() {
            val settings = GvpConfigManager.config as PlayerConfig
            return ConfigurationUtils.firstMatchingOrDefault(
                { settings.androidLiveStartupOffset },
                { settings.liveStartupOffset },
                { it >= 0 },
                7)
        }

    /**
     * Same lookup over the max bufferings settings, default 5.
     */
    val retryLimit: Int
        get() {
            val settings = GvpConfigManager.config as PlayerConfig
            return ConfigurationUtils.firstMatchingOrDefault(
                { settings.androidMaxBufferings },
                { settings.maxBufferings },
                { it >= 0 },
                5)
        }

    /**
     * The config value is in seconds. The default of 90 s gives 90000 ms.
     */
    val timeoutMillis: Long
        get() {
            val settings = GvpConfigManager.config as PlayerConfig
            val minBuffering = ConfigurationUtils.firstMatchingOrDefault(
                { settings.androidMinExcessiveBuffering },
                { settings.minExcessiveBuffering },
                { it >= 0 },
                90)
            return TimeUnit.MILLISECONDS.convert(minBuffering.toLong(), TimeUnit.SECONDS)
        }

    fun getYouboraIntegrationLevel(): StreamingMode {
        val analytics = GvpConfigManager.config as AnalyticsConfig
        // Same lookup order with VOD_AND_LIVE's numeric value as default, mapped back to a
        // StreamingMode.
        return StreamingMode.fromValue(
            ConfigurationUtils.firstMatchingOrDefault(
                { analytics.youboraLevelFromValues },
                { analytics.youboraLevelFromGlobal },
                { it >= 0 },
                StreamingMode.VOD_AND_LIVE.value))
    }




    /**
     * Writable only inside this object and starts null. currentIndex starts at -1.
     */
    var currentUrl: String? = null
        private set
    var currentIndex: Int = -1
        private set

    fun getLiveBufferingFirst(): Long = GvpConfigManager.config.liveBufferingTimes.first
    fun getVodBufferingFirst(): Long = GvpConfigManager.config.vodBufferingTimes.first
    fun getLiveBufferingSecond(): Long = GvpConfigManager.config.liveBufferingTimes.second
    fun getVodBufferingSecond(): Long = GvpConfigManager.config.vodBufferingTimes.second
    fun getLiveBufferingThird(): Long = GvpConfigManager.config.liveBufferingTimes.third
    fun getVodBufferingThird(): Long = GvpConfigManager.config.vodBufferingTimes.third

    //DataSource params
    fun getLiveDataSourceFirst(): Long = GvpConfigManager.config.liveTvDataSource.first
    fun getVodDataSourceFirst(): Long = GvpConfigManager.config.vodDataSource.first
    fun getLiveDataSourceSecond(): Long = GvpConfigManager.config.liveTvDataSource.second
    fun getVodDataSourceSecond(): Long = GvpConfigManager.config.vodDataSource.second
    fun getLiveDataSourceThird(): Long = GvpConfigManager.config.liveTvDataSource.third
    fun getVodDataSourceThird(): Long = GvpConfigManager.config.vodDataSource.third
}

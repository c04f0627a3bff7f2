/*
 * Supplies live and VOD buffering times, while BufferingHolder groups function objects that each
 * read one buffering value from an owner PlayerBufferingSettings. The readers pull from either the
 * general player settings or the player block of the Android key values, and they return null when
 * any link in that chain is missing. Buffer settings are parsed by
 * ConfigurationUtils.parseTimeoutSettings with the matching StreamType2, and the IsValid objects
 * let callers reject unset integers. Nothing is cached, so each invoke reads the current settings.
 */
package com.melvero.mca.go.common.config

interface PlayerBufferingSettings : ConfigProvider {
    fun getLiveBufferingTimes(): PlayerBufferingTimes?
    fun getVodBufferingTimes(): PlayerBufferingTimes?

    class BufferingHolder {
        // Reads the SSVOD buffer setting from the general player settings and parses it as VOD,
        // giving null if the player settings or the field are absent.
        class SslVodBufferingTimes(private val owner: PlayerBufferingSettings) : () -> PlayerBufferingTimes? {
            override fun invoke(): PlayerBufferingTimes? {
                val playerSettings = owner.getPlayerSettings()
                val playerSSLBuffering = playerSettings?.playerBufferSSVOD
                return playerSSLBuffering?.let { ConfigurationUtils.parseTimeoutSettings(it, StreamType2.VOD) }
            }
        }

        // Uses the same chain as the SSVOD reader, but with the SSLIVE field and LIVE parsing.
        class SslLiveBufferingTimes(private val owner: PlayerBufferingSettings) : () -> PlayerBufferingTimes? {
            override fun invoke(): PlayerBufferingTimes? {
                val playerSettings = owner.getPlayerSettings()
                val playerSSLBuffering = playerSettings?.playerBufferSSLIVE
                return playerSSLBuffering?.let { ConfigurationUtils.parseTimeoutSettings(it, StreamType2.LIVE) }
            }
        }

        // Android counterpart of SslVodBufferingTimes that reads the Android player block instead,
        // with no fallback to the general settings.
        class AndroidSslVodBufferingTimes(private val owner: PlayerBufferingSettings) : () -> PlayerBufferingTimes? {
            override fun invoke(): PlayerBufferingTimes? {
                val playerSettings = owner.getAndroidKeyValues()?.player
                val playerSSLBuffering = playerSettings?.playerBufferSSVOD
                return playerSSLBuffering?.let { ConfigurationUtils.parseTimeoutSettings(it, StreamType2.VOD) }
            }
        }

        // Android SSLIVE reader that, like the VOD one, never falls back to the general settings.
        class AndroidSslLiveBufferingTimes(private val owner: PlayerBufferingSettings) : () -> PlayerBufferingTimes? {
            override fun invoke(): PlayerBufferingTimes? {
                val playerSettings = owner.getAndroidKeyValues()?.player
                val playerSSLBuffering = playerSettings?.playerBufferSSLIVE
                return playerSSLBuffering?.let { ConfigurationUtils.parseTimeoutSettings(it, StreamType2.LIVE) }
            }
        }

        class MinExcessiveBuffering(private val owner: PlayerBufferingSettings) : () -> Int? {
            /**
             * Returns the raw value unchecked, so callers test it with
             * IsValidMinExcessiveBuffering before use.
             */
            override fun invoke(): Int? = owner.getPlayerSettings()?.playerMinTimeExcessinveBuffering
        }

        // -1 marks an unset value
        object IsValidMinExcessiveBuffering : (Int) -> Boolean {
            override fun invoke(value: Int): Boolean {
                // For example, -5 and -1 give false, while 0 and 300 give true.
                return (value != -1 && value >= 0)
            }
        }

        class AndroidMinExcessiveBuffering(private val owner: PlayerBufferingSettings) : () -> Int? {
            override fun invoke(): Int? = owner.getAndroidKeyValues()?.player?.playerMinTimeExcessinveBuffering
        }

        class LiveStartupOffset(private val owner: PlayerBufferingSettings) : () -> Int? {
            override fun invoke(): Int? = owner.getPlayerSettings()?.playerLiveStartupOffset
        }

        // -1 marks an unset value
        object IsValidStartupOffset : (Int) -> Boolean {
            override fun invoke(value: Int): Boolean {
                // Follows the same rule as IsValidMinExcessiveBuffering, where only zero or above
                // passes.
                return (value != -1 && value >= 0)
            }
        }

        // Reads the offset only from the Android player block and gives null when either level is
        // missing.
        class AndroidLiveStartupOffset(private val owner: PlayerBufferingSettings) : () -> Int? {
            override fun invoke(): Int? {
                return owner.getAndroidKeyValues()?.player?.playerLiveStartupOffset
            }
        }

        // -1 marks an unset value
        object IsValidBufferingCount : (Int) -> Boolean {
            override fun invoke(value: Int): Boolean {
                return (value != -1 && value >= 0)
            }
        }

        // Gives the maximum buffering count from the general player settings, which callers check
        // with IsValidBufferingCount.
        class MaxBufferings(private val owner: PlayerBufferingSettings) : () -> Int? {
            override fun invoke(): Int? = owner.getPlayerSettings()?.playerMaxNumBufferings
        }

        class AndroidMaxBufferings(private val owner: PlayerBufferingSettings) : () -> Int? {
            override fun invoke(): Int? = owner.getAndroidKeyValues()?.player?.playerMaxNumBufferings
        }

        class VodBufferingTimesGetter(private val owner: PlayerBufferingSettings) : () -> PlayerBufferingTimes? {
            /**
             * Delegates back to the owner's getVodBufferingTimes, wrapping whatever that override
             * returns as a function object.
             */
            override fun invoke(): PlayerBufferingTimes? = owner.getVodBufferingTimes()
        }

        class AndroidVodBufferingTimes(private val owner: PlayerBufferingSettings) : () -> PlayerBufferingTimes? {
            /**
             * The elvis fallback runs whenever the Android side yields null, so a missing player
             * block and a missing DASH field both lead to the general setting, and if both are
             * missing the result is null.
             */
            override fun invoke(): PlayerBufferingTimes? {
                val playerSettings = owner.getAndroidKeyValues()?.player
                val playerDASHBuffering = playerSettings?.playerBufferDASHVOD

                // Android-specific setting first, then the general player setting
                return (playerDASHBuffering?.let { ConfigurationUtils.parseTimeoutSettings(it, StreamType2.VOD) }
                        ?: owner.getPlayerSettings()?.playerBufferDASHVOD?.let { ConfigurationUtils.parseTimeoutSettings(it, StreamType2.VOD) })
            }
        }

        class LiveBufferingTimesGetter(private val owner: PlayerBufferingSettings) : () -> PlayerBufferingTimes? {
            override fun invoke(): PlayerBufferingTimes? = owner.getLiveBufferingTimes()
        }

        class AndroidLiveBufferingTimes(private val owner: PlayerBufferingSettings) : () -> PlayerBufferingTimes? {
            /**
             * Live twin of AndroidVodBufferingTimes that uses the DASH LIVE fields and LIVE
             * parsing.
             */
            override fun invoke(): PlayerBufferingTimes? {
                val playerSettings = owner.getAndroidKeyValues()?.player
                val playerDASHBuffering = playerSettings?.playerBufferDASHLIVE

                // Android-specific setting first, then the general player setting
                return (playerDASHBuffering?.let { ConfigurationUtils.parseTimeoutSettings(it, StreamType2.LIVE) }
                        ?: owner.getPlayerSettings()?.playerBufferDASHLIVE?.let { ConfigurationUtils.parseTimeoutSettings(it, StreamType2.LIVE) })
            }
        }
    }
}

package com.melvero.mca.go.common.config

import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.cache.ServiceCache
import com.melvero.mca.gvpclient.model.AgeRating
import com.melvero.mca.gvpclient.model.type.AuthType
import com.melvero.mca.gvpclient.util.ChannelIdParser
import com.melvero.mca.go.common.util.DeviceUtils

/**
 * The defaults below read through the ConfigProvider getters. A null at any level yields false or
 * null instead of throwing.
 */
interface AppConfiguration : AgeRatingProvider,
    AnalyticsSettings2,
    AdSettings,
    ChannelSettings,
    ContentSettings,
    PlaybackFlags,
    DeviceSettings,
    PlayerCapabilities,
    PlayerBufferingSettings,
    ExperimentSettings,
    DialSettings,
    MediaControl,
    PlaybackConfig,
    ChannelConfig,
    AdsConfig,
    UserConfig,
    AnalyticsConfig,
    UrlAwareConfig,
    AnonymousModeConfig,
    AppsFlyerConfig,
    KoinAnonymousModeConfig,
    SessionConfig,
    BaseUrlConfig,
    ConfigExtensionK,
    ConfigExtensionL,
    TvodConfiguration,
    OrderConfiguration,
    DtpConfiguration,
    AnalyticsConfiguration,
    ConfigurationHolder,
    ConfigurationFlags,
    ConfigAccess  {

    /**
     * Whether to show only subscribed commercial offers by default. Default: false.
     */
    val isShowOnlySubscribedByDefault: Boolean
        get() = getGlobal()?.commercialOffer?.showOnlySubscribedByDefault ?: false

    /**
     * Check if the app feature toggle for using channel maps filter is enabled or not, depending on
     * the app version. Default: false (not enabled).
     */
    val isChannelMapsFilterEnabled: Boolean
        get() {
            // With no app version the toggle is treated as off.
            val app = getAppVersion() ?: return false
            return getGlobal()?.featureTogglesByDevice?.isChannelMapsFilterEnabled(app) ?: false
        }

    /**
     * Retrieves the amazon hardbundle redirect URL depending on current app version. If there is no app version or we
     * are not able to parse the app version, it will return null (meaning we won't be able to get the redirect url).
     */
    val amazonHardBundleRedirectUrl: String?
        get() = getAppVersion()?.toIntOrNull()?.let {
            getGlobal()?.amazon?.getAmazonHardBundleDefaultRedirectUrl(it)
        }

    /**
     * The amazon hardbundle activation URL, or null if it is not configured.
     */
    val amazonHardBundleActivationUrl: String?
        get() = getGlobal()?.amazon?.amazonHardBundleActivationUrl

    /**
     * Whether the configured authentication type is OIDC.
     */
    val isOidcAuth: Boolean
        get() = getAndroidKeyValues()?.auth?.authType == AuthType.OIDC.value()

    /**
     * Returns the first match if ids repeat, and null when there are no age ratings.
     */
    fun getAgeRatingById(id: Long): AgeRating? = getAgeRatings()?.firstOrNull { it.id == id }

    fun getAgeRatingByStringId(stringId: String): AgeRating? =
        getAgeRatingById(ChannelIdParser.parseId(stringId))

    /**
     * A null code can only match an entry whose code is also null.
     */
    fun getAgeRatingByCode(code: String?): AgeRating? = getAgeRatings()?.firstOrNull { it.code == code }

    /**
     * Whether live OTT is enabled in the instance settings. When the service cache has live TV,
     * the current session must allow it too.
     */
    fun isLiveOttEnabled(): Boolean {
        val instanceSettings = getInstanceSettings()
        if (instanceSettings == null || !instanceSettings.isEnabledLiveOtt) {
            return false
        }
        // The session check applies only when the service cache has live TV. A missing session
        // counts as disabled.
        if (ServiceCache.hasLiveTv()) {
            return GVPClient.getSession()?.isLiveTVEnabled ?: false
        }
        return true
    }

    /**
     * Returns whether the instance settings enable DTP
     */
    val isDtpEnabled: Boolean
        get() = getInstanceSettings()?.enableDtp == true

    /**
     * Whether we can rely on CPVR. This depends on the service cache, the global feature toggle
     * and the current session.
     * @return Boolean Whether CPVR is enabled
     */
    fun isCpvrEnabled(): Boolean {
        // All three must hold: the cache has CPVR, the global toggle is on, and the current
        // session allows it.
        if (!ServiceCache.hasCPvr()) return false
        return ((getGlobal()?.featureToggles?.cpvrEnabled ?: false) && (GVPClient.getSession()?.isCPvr ?: false))
    }

    /**
     * Whether Aura is enabled. It is off on TV devices and in anonymous mode, otherwise it
     * follows the global feature toggle.
     * @return Boolean Whether Aura is enabled
     */
    fun isAuraEnabled(): Boolean {
        // The TV-device and anonymous checks take precedence over the feature toggle.
        val isTvDevice = DeviceUtils.isTvDevice(getContext2())
        if (isTvDevice || isAnonymousMode()) {
            return false
        }
        return getGlobal()?.featureToggles?.auraEnabled ?: false
    }

    /**
     * Aura API key.
     */
    fun getAuraApiKey(): String? = getGlobal()?.aura?.apiKey

    /**
     * Aura token url
     */
    fun getAuraTokenUrl(): String? = getGlobal()?.aura?.tokenUrl

    /**
     * Aura privacy policy link
     */
    fun getAuraPrivacyPolicy(): String? = getGlobal()?.aura?.privacyPolicy

    /**
     * Aggregation of the analytics batch size setting from several server sources.
     *
     * @return The effective batch size for the current app config.
     */
    val analyticsBatchSize: Int
        get() = ConfigurationUtils.firstMatchingOrDefault({ getAndroidKeyValues()?.analytics?.analyticsBatchSize }, { getGlobal()?.analytics?.analyticsBatchSize }, { it != -1 && it >= 0 }, 100)

    /**
     * Same rules as the batch size. The default is 60 * 60 * 24 = 86400.
     */
    fun getAnalyticsBatchTimeLimit(): Int =
            ConfigurationUtils.firstMatchingOrDefault({ getAndroidKeyValues()?.analytics?.analyticsBatchTimeLimit }, { getGlobal()?.analytics?.analyticsBatchTimeLimit }, { it != -1 && it >= 0 }, (60 * 60 * 24))

    /**
     * Empty strings are skipped like nulls. The result is null when neither source has a value.
     */
    fun getLoggingEndpoint(): String? = ConfigurationUtils.firstMatchingOrDefault(
        { getAndroidKeyValues()?.loggingEndpointUrl },
        { getGlobal()?.loggingEndpointUrl },
        { !it.isNullOrEmpty() },
        null
    )

    /**
     * Determines whether TVoD is enabled for this configuration.
     */
    fun isTvodEnabled(): Boolean = getAndroidKeyValues()?.defaultSettings?.tVodEnable ?: false

}

package com.melvero.mca.go.common.config

import android.content.Context
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.model.AgeRating
import com.melvero.mca.gvpclient.model.InstanceSettings
import com.melvero.mca.gvpclient.model.config.AndroidKeyValues
import com.melvero.mca.gvpclient.model.config.BingeWatching
import com.melvero.mca.gvpclient.model.config.LanguageOrder
import com.melvero.mca.gvpclient.model.config.Global
import com.melvero.mca.gvpclient.model.config.KeyValues
import com.melvero.mca.gvpclient.model.config.OrderDefinition
import com.melvero.mca.gvpclient.model.config.PlayerSettings
import org.koin.core.context.GlobalContext

/**
 * The app's configuration: the GVP client settings, which it builds from [Config] on first use
 * and hands to [GVPClient], and the remote configuration read through the [ConfigProvider] of
 * Koin.
 */
object GvpConfigManager : AppConfiguration, MainMenuConfig {

    /** Country of the instance [Config.locale] names. */
    private const val COUNTRY = "CL"

    private var flag = false
    private var baseUrl: String? = null
    private var mainMenuSelection: String? = null

    private val provider: ConfigProvider get() = GlobalContext.get().koin.get()

    //region client

    /**
     * The GVP client settings. The first call builds them from [Config] (service URL, app id as
     * instance, locale, app id and device key as the signing key and secret) and gives them to
     * the provider and to [GVPClient].
     */
    override fun getClient(): GvpConfiguration? {
        // Koin is asked (provider, context) before this lock is taken: Koin holds its own lock
        // while it builds a definition that asks for the client, so the other order deadlocks.
        val provider = provider
        provider.getClient()?.let { return it }
        val context = provider.getContext2()
        synchronized(this) {
            provider.getClient()?.let { return it }
            val client = GvpConfiguration(context, Config.serviceUrl, null, Config.appId.toInt(), COUNTRY,
                null, null, Config.locale, Config.appId, Config.deviceKey)
            provider.setClient(client)
            GVPClient.setConfiguration(client)
            return client
        }
    }

    override fun setClient(client: GvpConfiguration) {
        provider.setClient(client)
        GVPClient.setConfiguration(client)
    }

    @JvmStatic
    fun getConfiguration(): GvpConfiguration? = getClient()

    @JvmStatic
    fun getGvpConfiguration(): GvpConfiguration? = getClient()

    /** The start-over buffer of advanced CDN channels and its encrypted part, in seconds. */
    fun getBufferCdn(): Long = getPlayerSettings()?.playerBufferCdn ?: 0L
    fun getBufferCrypt(): Long = getPlayerSettings()?.playerBufferCrypt ?: 0L

    /** The base URL of the remote string bundle, to which I18nManager adds i18n/. */
    fun getLanguage(): String = Config.mobileUrl

    //endregion

    //region age ratings, downloads, subscriptions and Amazon

    /** This configuration, as the Amazon flow reads it. */
    val config: GvpConfigManager get() = this

    /** No remote configuration is loaded yet, so nothing it switches on is offered. */
    val isUnsupported: Boolean get() = getGlobal() == null

    /** The icon of an age rating, or null for a rating the instance does not list or without icon. */
    fun getAgeRatingIconUrl(ageRatingId: Long): String? = getAgeRatingById(ageRatingId)?.icon?.url

    /** Programmes without an age rating are shown on this device type (the app version key). */
    fun areEventsWithoutAgeRatingEnabled(): Boolean =
        getAppVersion()?.let { getGlobal()?.featureTogglesByDevice?.areEventsWithoutAgeRatingEnabled(it) } ?: false

    /** Downloads may run over mobile data (D2P/ENABLE_3G_DOWNLOADS; on when not configured). */
    fun isDtp3GEnabled(): Boolean = getAndroidKeyValues()?.d2p?.enableDtp3G ?: true

    /** The catalogue channel of the downloads (D2P/D2P_CHANNEL_ID), -1 when none is configured. */
    fun getD2pChannelId(): Long = getAndroidKeyValues()?.d2p?.getDtpChannelId() ?: -1L

    /** The remote configuration has the subscriptions area (the SUBSCRIPTIONS group). */
    fun isSubscriptionsAreaEnabled(): Boolean = getGlobal()?.subscriptions != null

    /** The page of the online channel for this device type (GENERAL/ONLINE_CHANNEL_URL), or null. */
    fun getOnlineChannelLink(): String? = getGlobal()?.general?.onlineChannelUrl?.get(getAppVersion())

    //endregion

    //region ConfigProvider

    override fun getContext2(): Context = provider.getContext2()
    override fun getKeyValues(): KeyValues? = provider.getKeyValues()
    override fun getGlobal(): Global? = provider.getGlobal()
    override fun getInstanceSettings(): InstanceSettings? = provider.getInstanceSettings()
    override fun getAndroidKeyValues(): AndroidKeyValues? = provider.getAndroidKeyValues()
    override fun getPlayerSettings(): PlayerSettings? = provider.getPlayerSettings()
    override fun getAppVersion(): String? = provider.getAppVersion()
    override fun isDebuggable(): Boolean = provider.isDebuggable()

    //endregion

    override fun getAgeRating(idAgeRating: Long): AgeRating? = getAgeRatingById(idAgeRating)

    //region player

    fun getLanguageOrder(): LanguageOrder? = getGlobal()?.languageOrder

    fun getBingeWatchingPopUpDuration(): Int =
        getGlobal()?.bingeWatching?.bingeWatchingPopUpDuration ?: BingeWatching.DEFAULT_POP_UP_DURATION

    /** The part of a VoD after which its closing credits start, from 0 to 1. */
    fun getBingeWatchingVodCreditsPercentage(): Double =
        (getGlobal()?.bingeWatching?.bingeWatchingCreditsTimePercentageVOD ?: BingeWatching.DEFAULT_CREDITS_TIME_PERCENTAGE) / 100.0

    /** The same for last-days (catch-up) content. */
    fun getBingeWatchingLndCreditsPercentage(): Double =
        (getGlobal()?.bingeWatching?.bingeWatchingCreditsTimePercentageLND ?: BingeWatching.DEFAULT_CREDITS_TIME_PERCENTAGE) / 100.0

    //endregion

    //region anonymous mode

    override fun isAnonymousModeEnabled(): Boolean =
        getAndroidKeyValues()?.defaultSettings?.anonymousModeEnabled ?: false

    override fun getAnonymousModeRootId(): Long =
        getClient()?.let { GvpConfiguration.getChannelMap()?.anonymousModeRootId } ?: -1L

    override fun isSessionActive(): Boolean = GVPClient.getSession()?.isAnonymousSession ?: false

    /** Anonymous mode is on and the current session is an anonymous one. */
    override fun isAnonymousMode(): Boolean = isAnonymousModeEnabled() && isSessionActive()

    //endregion

    override fun getBaseUrl(): String? = baseUrl ?: resolveBaseUrl(null).also { baseUrl = it }

    override fun setBaseUrl(baseUrl: String) {
        this.baseUrl = baseUrl
    }

    override fun setFlag(flag: Boolean) {
        this.flag = flag
    }

    override fun isFlagSet(): Boolean = flag

    //region DIAL

    /** DIAL is configured and this device's maker and model are not on its unsupported lists. */
    override fun isDialEnabled(): Boolean {
        val dial = getAndroidKeyValues()?.dial ?: return false
        val client = getClient()
        return client == null || (client.manufacturer !in dial.unsupportedManufacturers && client.model !in dial.unsupportedModelNames)
    }
    override fun isGrapheneEnabled(): Boolean = DialSettings.DialHelper.isGrapheneEnabled(this)
    override fun isDialAvailable(): Boolean = isDialEnabled() || isGrapheneEnabled()
    override fun getUnsupportedManufacturers(): Array<String> =
        getAndroidKeyValues()?.dial?.unsupportedManufacturers ?: emptyArray()
    override fun getUnsupportedModelNames(): Array<String> =
        getAndroidKeyValues()?.dial?.unsupportedModelNames ?: emptyArray()
    override fun getDialPollingTime(): Long = getAndroidKeyValues()?.dial?.dialPollingTime ?: 1000L

    //endregion

    //region player

    /** Recordings on the cloud PVR can be made. */
    override fun isAvailable(): Boolean = isCpvrEnabled()

    /**
     * How prices are written, with %1 standing for the amount (the currency_format string).
     */
    fun getCurrencyFormat(): String = getContext2().getString(cl.movistarplay.R.string.currency_format)

    /**
     * Whether the channels' UX references (layouts and pages of the recommendation engine) are
     * used: while the general recommendations are active.
     */
    fun isUxReferenceEnabled(): Boolean = getGlobal()?.recommStatus?.generalRecommActive == true

    /**
     * The room whose children the home shows: the instance's root channel, -1 before the instance
     * settings arrive.
     */
    fun getHomeChannelId(): Long = getInstanceSettings()?.rootChannelId ?: -1L

    /**
     * Only the configuration built into the app is in use: the remote configuration has not
     * arrived.
     */
    fun isLocalOnly(): Boolean = getKeyValues() == null

    /** The web client's address (GLOBAL, GENERAL, PC_CLIENT_URL), or null. */
    fun getWebClientUrl(): String? = getGlobal()?.general?.pcClientUrl

    /**
     * Whether a subscription's contents are asked to the recommendation engine by its layout:
     * while the general recommendations are active.
     */
    fun isPidRequestEnabled(): Boolean = isUxReferenceEnabled()

    private var offlineMode = false

    /** Set when the start found no network or a geo block and the app runs on its downloads. */
    @JvmStatic
    fun setOfflineMode(enabled: Boolean) {
        offlineMode = enabled
    }

    fun isOfflineModeEnabled(): Boolean = offlineMode

    /** Recordings play in VSPP DASH when the player settings enable it, else in SmoothStreaming. */
    fun useVSPPDash(): Boolean = getPlayerSettings()?.vsppDash?.toBoolean() == true

    /** The landing carousel before login is shown when the AUTH group lists its pictures (LANDING_PAGE_URLS). */
    fun isExternalLandingPageEnabled(): Boolean = !getAndroidKeyValues()?.auth?.landingPageUrls.isNullOrEmpty()

    /** The push notifications' Firebase sender (DEFAULT_SETTINGS, GCM_SENDER_ID), or null. */
    fun getGcmSenderId(): String? = getAndroidKeyValues()?.defaultSettings?.gcmSenderId

    /** The register page (AUTH, REGISTRATION_URL), or null. */
    fun getUrlRegistration(): String? = getAndroidKeyValues()?.auth?.registrationUrl

    /** The password recovery page (AUTH, REMEMBER_PASSWORD_URL), or null. */
    fun getUrlRememberPassword(): String? = getAndroidKeyValues()?.auth?.rememberPasswordUrl

    fun isFeatureEnabled(feature: ConfigFeature): Boolean = when (feature) {
        ConfigFeature.DTP -> isDtpEnabled
        ConfigFeature.CHANNEL_MAPS_FILTER -> isChannelMapsFilterEnabled
        ConfigFeature.CPVR -> isCpvrEnabled()
    }

    fun isEnabled(feature: ConfigFeature): Boolean = isFeatureEnabled(feature)

    /** Schedules with forbidden technologies are handled for this device type. */
    override fun supportsFeature(playerFeature: String): Boolean =
        getGlobal()?.featureTogglesByDevice?.forbiddenTechnology?.get(playerFeature) ?: false

    /** Blackouts are applied for this device type. */
    override fun isEnabledFor(playerFeature: String): Boolean =
        getGlobal()?.featureTogglesByDevice?.blackoutsEnabled?.get(playerFeature) ?: false

    override fun getLiveBufferingTimes(): PlayerBufferingTimes? =
        PlayerBufferingSettings.BufferingHolder.AndroidLiveBufferingTimes(this).invoke()

    override fun getVodBufferingTimes(): PlayerBufferingTimes? =
        PlayerBufferingSettings.BufferingHolder.AndroidVodBufferingTimes(this).invoke()

    //endregion

    //region EPG and ordering, as the MediaControl of Koin has them

    private val mediaControl: MediaControl get() = GlobalContext.get().koin.get()

    override fun isSupportedCode(code: Int): Boolean = mediaControl.isSupportedCode(code)
    override fun isReady(): Boolean = mediaControl.isReady()
    override fun setMuted(muted: Boolean) = mediaControl.setMuted(muted)
    override fun formatTime(millis: Long): String? = mediaControl.formatTime(millis)
    override fun isEnabled(): Boolean = mediaControl.isEnabled()
    override fun getOrderDefinitions(): List<OrderDefinition>? = mediaControl.getOrderDefinitions()
    override fun getDefaultOrderDefinitions(): List<OrderDefinition>? = mediaControl.getDefaultOrderDefinitions()

    //endregion

    //region recommendations and panic mode

    /**
     * The recommendation engine is on (RECOMM_STATUS/GENERAL_RECOMM_ACTIVE): home sections, and
     * catalogue, schedule and live-now requests through the recommendation front.
     */
    fun isRecommendationEnabled(): Boolean = getGlobal()?.recommStatus?.generalRecommActive == true

    /** The page reference of the "live now" recommendations (RECOMM/UXR_LIVE_NOW). */
    fun getUxLiveNow(): String? = getGlobal()?.recomm?.uxLiveNow

    /** The page reference of the search (RECOMM/UXR_SEARCH). */
    fun getUxSearch(): String? = getGlobal()?.recomm?.uxSearch

    /** The name of the search order with the id, or null when none has it. */
    fun getOrderByName(orderId: Long): String? = getOrderDefinitions()?.firstOrNull { it.id.toLong() == orderId }?.name

    /** The page of the privacy policy (DEFAULTSETTINGS/PRIVACY_POLICY). */
    fun getPrivacyPolicy(): String? = getAndroidKeyValues()?.defaultSettings?.privacyPolicy

    /** The next episode is offered when one ends (BINGE_WATCHING/BINGE_WATCHING_ENABLED). */
    fun isBingeWatchingEnabled(): Boolean = getGlobal()?.bingeWatching?.bingeWatchingEnabled ?: false

    /** This device as the backend knows it: its id, type, maker and model. */
    fun getDeviceInfo(): GvpConfiguration? = getClient()

    /** A panic channel is configured (DEFAULTSETTINGS/PANIC_BUTTON_PID): only live TV is offered. */
    fun isPanicButtonActivated(): Boolean = !getAndroidKeyValues()?.defaultSettings?.panicButtonPid.isNullOrEmpty()

    //endregion

    //region catch-up, related contents and sharing

    /** Catch-up contents are offered where live OTT is (the instance's live OTT setting). */
    fun isCatchupEnabled(): Boolean = isLiveOttEnabled()

    /** How many related contents a detail shows (DEFAULTSETTINGS/DETAIL_RECOM_NUMBER). */
    fun getDetailRecomNumber(): Int = getAndroidKeyValues()?.defaultSettings?.detailRecomNumber ?: 0

    /** The page reference of the "similar contents" recommendations (RECOMM/UXR_SIMILAR). */
    fun getUxrSimilar(): String? = getGlobal()?.recomm?.uxrSimilar

    //endregion

    //region main menu

    override fun setMainMenuSelection(mainMenuSelection: String?) {
        this.mainMenuSelection = mainMenuSelection
    }

    override fun getMainMenuSelection(): String? = mainMenuSelection ?: getDefaultMainMenuSelection()

    override fun getDefaultMainMenuSelection(): String? = null

    override fun isMainMenuSelectionEnabled(): Boolean = mainMenuSelection != null

    //endregion
}

/*
 * Maps each GlobalEvent onto the analytics provider that builds its records, covering login,
 * screens, downloads, series, rentals, subscriptions, filters, playback and content clicks. parse
 * picks a provider by eventType, creates a fresh instance and passes it the same GlobalEvent
 * through buildEvents, returning the list it builds. Event types with no branch are reported
 * through the class's own log, which forwards to the Logger2 obtained from getPreferences, and
 * yield an empty list instead of an error. Apart from that logger, the class keeps no state
 * between calls.
 */
package com.melvero.mca.go.analytics.parser

import com.melvero.mca.go.content.analytics.ActionItemTracker
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.content.analytics.ConfigurationScreenEventProvider
import com.melvero.mca.go.content.analytics.EnvironmentEvents
import com.melvero.mca.go.content.analytics.EpisodeInteractionTracker
import com.melvero.mca.go.content.analytics.HomeScreenTracker
import com.melvero.mca.go.content.analytics.ItemDetailTracker
import com.melvero.mca.go.content.analytics.LoginErrorTracker
import com.melvero.mca.go.content.analytics.LoginScreenTracker
import com.melvero.mca.go.content.analytics.LoginSuccessTracker
import com.melvero.mca.go.content.analytics.MyContentsEvents
import com.melvero.mca.go.content.analytics.NetworkHomeEvents
import com.melvero.mca.go.content.analytics.PanicEvents
import com.melvero.mca.go.content.analytics.ScreenOpenEventProvider
import com.melvero.mca.go.content.analytics.SearchEvents
import com.melvero.mca.go.content.analytics.SeasonInteractionEvents
import com.melvero.mca.go.content.analytics.SelectContentEventProvider
import com.melvero.mca.go.content.analytics.SubscriptionTracker
import com.melvero.mca.go.content.analytics.TvGuideScreenTracker
import com.melvero.mca.go.tracking.downloads.DownloadContentEvents
import com.melvero.mca.go.tracking.downloads.DownloadOptionsEvents
import com.melvero.mca.go.tracking.downloads.DownloadRemoveEvents
import com.melvero.mca.go.tracking.downloads.DownloadRetryEvents
import com.melvero.mca.go.tracking.downloads.DownloadsFailedEvents
import com.melvero.mca.go.tracking.filter.FilterApplyEvent
import com.melvero.mca.go.tracking.filter.FilterOpenEvent
import com.melvero.mca.go.tracking.interaction.InteractionDetailEvent
import com.melvero.mca.go.tracking.interaction.InteractionRemoveEvent
import com.melvero.mca.go.tracking.playback.ContentEvent
import com.melvero.mca.go.analytics.events.AddToCartEvents
import com.melvero.mca.go.analytics.events.CancelSubscriptionEvents
import com.melvero.mca.go.analytics.events.CheckoutEvents
import com.melvero.mca.go.analytics.events.PurchaseEventBuilder
import com.melvero.mca.go.analytics.events.PurchaseEvents
import com.melvero.mca.go.analytics.events.PurchaseFailedEvents
import com.melvero.mca.go.analytics.events.RentalCartEvents
import com.melvero.mca.go.analytics.events.RentalCheckoutEvents
import com.melvero.mca.go.analytics.events.RentalPurchaseErrorEvents
import com.melvero.mca.go.analytics.events.RentalStartEvents
import com.melvero.mca.go.analytics.events.SubscriptionStartEvents
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.gvpclient.helpers.logging.Logger2

/**
 * Implements Logger2 itself so parse can call log directly; each call is delegated to the held
 * logger rather than written here.
 */
class UniversalAnalyticsParser : AnalyticsParser, Logger2 {

    /**
     * Obtained once when the parser is constructed and reused for every log call.
     */
    private val logger: Logger2 = getPreferences()

    companion object {
        // Computed once from the class's simple name and shared by all instances as the log tag.
        private val TAG: String = UniversalAnalyticsParser::class.java.simpleName
    }

    /**
     * A new provider is created on every call, so no provider state carries over from one event to
     * the next, and the first branch whose value equals eventType wins. For example, an event of
     * type PLAYER_STOP selects ContentEvent("contenido_stop"), and its buildEvents(globalEvent)
     * result becomes the return value.
     */
    override fun parse(globalEvent: GlobalEvent): List<AnalyticsEventData> =
            when (globalEvent.eventType) {
                /* Login */
                AnalyticsGlobalEvent.INIT -> LoginScreenTracker()
                AnalyticsGlobalEvent.USER_PROPERTIES -> EnvironmentEvents()
                AnalyticsGlobalEvent.LOGIN_OK -> LoginSuccessTracker()
                AnalyticsGlobalEvent.LOGIN_KO -> LoginErrorTracker()

                /* Panic */
                AnalyticsGlobalEvent.PANIC -> PanicEvents()

                /* General */
                AnalyticsGlobalEvent.HOME -> HomeScreenTracker()
                AnalyticsGlobalEvent.SEARCH -> SearchEvents()

                // A new screen type needs its own branch here; without one its events fall through
                // to the else branch and are dropped with only a log line.
                AnalyticsGlobalEvent.CATCHUP -> NetworkHomeEvents()
                AnalyticsGlobalEvent.CHANNEL -> ScreenOpenEventProvider()
                AnalyticsGlobalEvent.DETAIL -> ItemDetailTracker()
                AnalyticsGlobalEvent.EPG -> TvGuideScreenTracker()
                AnalyticsGlobalEvent.MY_TV -> MyContentsEvents()

                AnalyticsGlobalEvent.CONFIGURATION -> ConfigurationScreenEventProvider()

                /* Descargas */
                AnalyticsGlobalEvent.DOWNLOADS -> DownloadContentEvents()
                AnalyticsGlobalEvent.DOWNLOADS_FAILED -> DownloadsFailedEvents()
                AnalyticsGlobalEvent.DOWNLOADS_OPTIONS -> DownloadOptionsEvents()
                AnalyticsGlobalEvent.DOWNLOADS_RETRY -> DownloadRetryEvents()
                AnalyticsGlobalEvent.DOWNLOADS_REMOVE -> DownloadRemoveEvents()

                /* Series */
                AnalyticsGlobalEvent.SEASON_CHANGE -> SeasonInteractionEvents()
                AnalyticsGlobalEvent.EPISODE -> EpisodeInteractionTracker()
                AnalyticsGlobalEvent.CONTENT_ACTIONS -> ActionItemTracker()

                /* Mis Contenidos */
                AnalyticsGlobalEvent.MY_TV_REMOVE -> InteractionRemoveEvent()
                AnalyticsGlobalEvent.MY_TV_DETAIL -> InteractionDetailEvent()

                /* Suscripción SVOD */
                AnalyticsGlobalEvent.DETAIL_SUBSCRIPTION -> SubscriptionTracker()

                /* Alquiler */
                AnalyticsGlobalEvent.PURCHASE_TVOD_INIT -> RentalStartEvents()
                AnalyticsGlobalEvent.PURCHASE_TVOD_ADD_TO_CART -> RentalCartEvents()
                AnalyticsGlobalEvent.PURCHASE_TVOD_PAYMENT -> RentalCheckoutEvents()
                // Only the successful rental result maps to PurchaseEventBuilder; the failed
                // result goes to RentalPurchaseErrorEvents, so the two outcomes never share a
                // provider.
                AnalyticsGlobalEvent.PURCHASE_TVOD_RESULT_OK -> PurchaseEventBuilder()
                AnalyticsGlobalEvent.PURCHASE_TVOD_RESULT_KO -> RentalPurchaseErrorEvents()

                /* Pago */
                AnalyticsGlobalEvent.PURCHASE_SVOD_INIT -> SubscriptionStartEvents()
                // Subscription purchase follows the same steps as the rental flow above (init, add
                // to cart, payment, OK, KO) but uses separate providers, and adds a CANCEL step
                // that rentals do not have.
                AnalyticsGlobalEvent.PURCHASE_SVOD_ADD_TO_CART -> AddToCartEvents()
                AnalyticsGlobalEvent.PURCHASE_SVOD_PAYMENT -> CheckoutEvents()
                AnalyticsGlobalEvent.PURCHASE_SVOD_RESULT_OK -> PurchaseEvents()
                AnalyticsGlobalEvent.PURCHASE_SVOD_RESULT_KO -> PurchaseFailedEvents()
                AnalyticsGlobalEvent.PURCHASE_SVOD_CANCEL -> CancelSubscriptionEvents()

                /* Filter screen */
                AnalyticsGlobalEvent.FILTER_OPEN -> FilterOpenEvent()
                AnalyticsGlobalEvent.FILTER -> FilterApplyEvent()

                /* Eventos de contenido en reproducción */
                AnalyticsGlobalEvent.PLAYER_PLAY -> ContentEvent("contenido_play")
                // All three player events use the same ContentEvent class and differ only in the
                // string passed to its constructor, so editing one string affects only that event
                // type.
                AnalyticsGlobalEvent.PLAYER_STOP -> ContentEvent("contenido_stop")
                AnalyticsGlobalEvent.PLAYER_ERROR -> ContentEvent("contenido_error")

                /* Eventos de selección de contenido */
                AnalyticsGlobalEvent.CLICK -> SelectContentEventProvider()

                else -> null
            }.let { factory: AnalyticsEventProvider? ->

                /* Factory null */
                if (factory == null) {
                    // The message names the unmatched eventType so a missing branch can be traced
                    // in the log; nothing is thrown.
                    val message = "[getAnalyticsEventDataFactory] Can´t found a valid AnalyticsEventDataFactory for globalEvent.eventType: ${globalEvent.eventType}"
                    // The cause is null because nothing failed; the event simply had no provider.
                    log(TAG, message, null)
                }

                /* Building event data */
                factory?.buildEvents(globalEvent) ?: emptyList()
            }

    /**
     * Forwards tag, message and cause to the held logger as given.
     */
    override fun log(tag: String, message: String, cause: Throwable?) {
        logger.log(tag, message, cause)
    }
}

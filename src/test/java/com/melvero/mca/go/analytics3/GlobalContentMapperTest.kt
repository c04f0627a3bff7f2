/*
 * Checks how catalogue items, a live schedule with its channel, and a subscription with a purchase
 * state become analytics content and subscription objects. Koin is started before and stopped
 * after each test. The helpers build one priced offer and a fixed catalogue item, so between cases
 * only the pid and the commercialization string change.
 */
package com.melvero.mca.go.analytics3

import android.app.Application
import com.melvero.mca.go.h.e.offers.SubscriptionPurchaseLoader.PurchaseState
import com.melvero.mca.gvpclient.KoinStarter
import com.melvero.mca.gvpclient.model.Genre
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.PricingModel
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem
import com.melvero.mca.gvpclient.model.type.QualityType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** How catalogue items, live schedules and subscriptions become what analytics events report. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlobalContentMapperTest {

    @Before
    fun startKoin() = KoinStarter.start(RuntimeEnvironment.getApplication())

    @After
    fun stopKoin() = KoinStarter.stop()

    private fun price(amount: Float, quality: QualityType) = PricingModel().apply {
        price = amount
        this.quality = quality.value()
    }

    /**
     * Every item shares id 4711, 5430 seconds of duration and two genres.
     */
    private fun item(pid: String, commercialization: String) = ItaasVodCatalogItem().apply {
        id = 4711
        this.pid = pid
        title = "Los Ochenta"
        commercializationTypeStr = commercialization
        distributor = "Canal 13"
        duration = 5430
        year = 2019
        genres = listOf(Genre().apply { name = "Drama" }, Genre().apply { name = "Comedia" })
    }

    @Test
    fun catalogueItemIsReportedWithItsCheapestOfferAndHowItIsWatched() {
        val catchup = GlobalContentMapper.toAnalyticsGlobalContent(
            item("SER123", "NetworkCatchup"),
            listOf(price(3990f, QualityType.HD), price(2990f, QualityType.FULLHD))
        )
        assertEquals(4711, catchup.contentId)
        // Only pid and commercialization differ from the on-demand case below, and together they
        // decide the type: SER123 with NetworkCatchup is a series, MOV9 with TVOD a movie.
        assertEquals(ContentType.SERIES, catchup.type)
        // Network catch-up is watched as UXD and its provider is the distributor.
        assertEquals(ContentSource.UXD, catchup.viewingType)
        assertEquals("Canal 13", catchup.provider)
        assertEquals(listOf("Drama", "Comedia"), catchup.genres)
        // The commercialization string is reported lower-cased.
        assertEquals("networkcatchup", catchup.commercialization)
        // 5430 seconds are 90.5 minutes, reported as 90, so the half minute is dropped.
        assertEquals(90, catchup.duration)
        // Price and quality come from the same, cheapest, offer.
        assertEquals(2990f, catchup.price)
        assertEquals("fullhd", catchup.priceQuality)
        assertFalse(catchup.downloadable)

        // A null price list is accepted rather than rejected.
        val onDemand = GlobalContentMapper.toAnalyticsGlobalContent(item("MOV9", "TVOD"), null)
        assertEquals(ContentType.MOVIE, onDemand.type)
        assertEquals(ContentSource.ONDEMAND, onDemand.viewingType)
        // An unknown producer and a missing price list report nothing rather than failing.
        assertEquals("", onDemand.provider)
        // -1 is the no-price value, which hasPrice reads as false.
        assertEquals(-1f, onDemand.price)
        assertFalse(ContentPrices.hasPrice(onDemand))
    }

    @Test
    fun liveScheduleIsReportedAsLiveOnItsChannel() {
        val schedule = LiveSchedule().apply {
            id = 88
            name = "Noticias"
            // End minus start is 5430 seconds, reported as 90 minutes, as in the catalogue case.
            startTime = 1_700_000_000
            endTime = 1_700_005_430
        }
        val channel = LiveChannel().apply { callLetter = "T13" }

        val live = GlobalContentMapper.toAnalyticsLiveContent(schedule, channel)

        assertEquals(88, live.contentId)
        assertEquals(ContentType.LIVE, live.type)
        assertEquals(ContentSource.LIVE, live.viewingType)
        // The channel's call letters serve as both provider and channel; without a channel, the
        // channel is an empty string.
        assertEquals("T13", live.provider)
        assertEquals("T13", live.channel)
        assertEquals(90, live.duration)
        assertEquals("", GlobalContentMapper.toAnalyticsLiveContent(schedule, null).channel)
    }

    @Test
    fun subscriptionReportsWhetherItIsHeldAndWhetherItCanBeBought() {
        val pack = ItaasSubscription().apply {
            id = 31
            title = "Pack Fútbol"
        }
        val channels = listOf(ItaasLiveChannel(), ItaasLiveChannel())

        // The two channels give numberOfChannels 2, and the offer's 9990 becomes the price.
        val cancelling = pack.toAnalyticsGlobalSubscription(PurchaseState.CANCELLING, channels, price(9990f, QualityType.HD))
        assertEquals(31, cancelling.id)
        assertEquals("Pack Fútbol", cancelling.name)
        assertEquals(9990f, cancelling.price)
        assertEquals(2, cancelling.numberOfChannels)
        // A subscription being cancelled is still held, and has no purchase button.
        assertTrue(cancelling.subscribed)
        assertFalse(cancelling.purchaseButton)

        // With no channels and no offer, price and count are both 0, unlike the -1 price of a
        // catalogue item with no price list.
        val offered = pack.toAnalyticsGlobalSubscription(PurchaseState.NOT_PURCHASED, null)
        assertTrue(offered.purchaseButton)
        assertFalse(offered.subscribed)
        assertEquals(0f, offered.price)
        assertEquals(0, offered.numberOfChannels)

        // Unknown state: neither held nor offered.
        val unknown = pack.toAnalyticsGlobalSubscription()
        assertFalse(unknown.subscribed || unknown.purchaseButton)
    }
}

/*
 * Sends analytics events end to end under Robolectric and reads back the (name, Bundle) pairs
 * recorded on the FirebaseAnalytics instance. Before each test, Koin is started with the client
 * modules and CoreModule and the recorded events are cleared; after it, Koin is stopped. Each test
 * therefore sees only what its own call produced. One test covers a click in a search list, the
 * other a priced movie's detail, including the order of the three events it logs.
 */
package com.melvero.mca.go.analytics

import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.analytics4.AnalyticsTracker
import com.melvero.mca.go.di2.CoreModule
import com.melvero.mca.go.search.SearchMode
import com.melvero.mca.gvpclient.KoinStarter
import com.melvero.mca.gvpclient.di.ModuleRegistry
import com.melvero.mca.gvpclient.model.PricingModel
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem
import com.melvero.mca.gvpclient.model.type.QualityType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A screen's analytics event, from its builder through the parsers to the events Firebase gets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsPipelineTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access asks FirebaseAnalytics for the instance tied to the same
     * application.
     */
    private val firebase get() = FirebaseAnalytics.getInstance(app)

    @Before
    fun start() {
        KoinStarter.start(app)
        ModuleRegistry.start()
        loadKoinModules(CoreModule.createModule())
        // Cleared after the modules load, so nothing logged during start-up is counted.
        firebase.events.clear()
    }

    @After
    fun stop() = KoinStarter.stop()

    /**
     * single throws unless exactly one event has that name, so a duplicate log of the same event
     * fails the test.
     */
    private fun logged(name: String): Bundle = firebase.events.single { it.first == name }.second

    private fun movie(title: String) = ItaasVodCatalogItem().apply {
        id = 501
        pid = "MOV501"
        this.title = title
        commercializationTypeStr = "TVOD"
        duration = 6000
    }

    @Test
    fun clickInASearchListReportsTheListAndTheOneBasedPosition() {
        val breadcrumb = Breadcrumb.Builder().withSectionName("Películas").withPosition(2).build()
        // Marks the list as a fuzzy search for "darin"; the assertions below see this as the
        // click_sin_resultados event and a listado built from the section name and the query.
        breadcrumb.itemList!!.sectionType = BreadcrumbItemList.SectionType.Search("darin", SearchMode.FUZZY)

        AnalyticsTracker.sendEvent(AnalyticsTracker.VodContentEvent(breadcrumb, movie("Relatos salvajes")))

        val click = logged("select_content")
        assertEquals("click_sin_resultados", click.getString("eventName"))
        assertEquals("sin_resultados_Películas_darin", click.getString("listado"))
        // The breadcrumb's position 2 is reported one-based, as 3.
        assertEquals(3, click.getInt("posicion"))
        assertEquals(501, click.getInt("item_id"))
        assertEquals("pelicula", click.getString("item_category"))
        assertEquals("on demand", click.getString("tipoVisionado"))
        assertEquals("no", click.getString("filtro"))
        // Every Firebase event carries the AppsFlyer keys, empty while they are unknown.
        assertEquals("", click.getString("dev_key"))
    }

    @Test
    fun detailOfAPricedMovieIsAScreenAndAnItemViewWithItsCheapestPrice() {
        // Repeated so the title is far over 100 characters and the screen name must be cut.
        val title = "La historia oficial, versión restaurada y comentada por su director".repeat(2)
        val prices = listOf(PricingModel().apply { price = 2990f; quality = QualityType.HD.value() })

        Analytics.getInstance().track(
            AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.DETAIL).setContent(movie(title), prices).build()
        )

        assertEquals(listOf("openScreen", "contenido_detalle", "view_item"), firebase.events.map { it.first })
        val item = logged("view_item")
        assertEquals("pelicula", item.getString("item_category"))
        assertEquals("1", item.getString("pn_pelicula"))
        assertEquals(2990f, item.getFloat("price"))
        assertEquals("clp", item.getString("currency"))
        // The movie's 6000 seconds are reported as 100, that is, in minutes.
        assertEquals(100, item.getInt("duracion"))
        // Text params are cut to 100 characters before they are sent.
        assertEquals(("detalle_pelicula_$title").take(100), logged("openScreen").getString("screenName"))
    }
}

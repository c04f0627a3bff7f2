/*
 * Inflates a VoDCoverLayout into a bare Activity, with Koin supplying a GlideImageLoader as its
 * ImageLoader, then fills it from one catalogue item. The text views are checked at once. The
 * poster comes from a URL on BackendServer, so the test spins the main looper until the ImageView
 * holds a BitmapDrawable or twenty seconds pass. Koin is stopped in tearDown because its context
 * is global, and a second startKoin would fail while one is running.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.app.Activity
import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import cl.movistarplay.R
import com.bumptech.glide.Glide
import com.melvero.mca.go.common.imageloader.GlideImageLoader
import com.melvero.mca.go.common.imageloader.ImageLoader
import com.melvero.mca.go.settings.ContentType
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem
import com.melvero.mca.stubs.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A VoD cover inflates from its layout and shows its item: the title, the duration and the poster,
 * loaded through the app's image loader from the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoDCoverLayoutTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Glide is a process singleton; an earlier test's instance is bound to its application.
        Glide.tearDown()
        startKoin {
            androidContext(activity.applicationContext)
            // GlideImageLoader(get()) resolves the Context registered through androidContext
            // above.
            modules(module { single<ImageLoader> { GlideImageLoader(get()) } })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun showsTheTitleDurationAndPosterOfItsItem() {
        val item = ItaasVodCatalogItem().apply {
            id = 42
            title = "La gran película"
            // The duration is in seconds: 5400 / 60 = 90, which is why the duration text must
            // start with "90 ".
            duration = 5400
            coverImageUrl = BackendServer.start() + "/img/MOV42_cover.png"
        }

        val cover = VoDCoverLayout(activity)
        activity.setContentView(cover)
        cover.setSize(600)
        cover.setView(item, null, false, null, null, 0, ContentType.ALL)

        assertEquals("La gran película", cover.findViewById<TextView>(R.id.text_title_cover_vod).text.toString())
        assertTrue(cover.findViewById<TextView>(R.id.text_duration_cover_vod).text.startsWith("90 "))
        val poster = cover.findViewById<ImageView>(R.id.image_cover)
        // The poster's content description is the item's id as text.
        assertEquals("42", poster.contentDescription)
        val end = System.currentTimeMillis() + 20000
        // Each pass idles so Glide's posted work runs; the loop ends early once the bitmap is set.
        while (poster.drawable !is BitmapDrawable && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(poster.drawable is BitmapDrawable)
    }
}

/*
 * Checks Breadcrumb.Builder as plain JVM code. The builder keeps the item list it created, so
 * builder calls made after build() still change the breadcrumb already built. Filter setters mark
 * that list filtered. Fields never set keep defaults, such as a -1 position and the UNKNOWN event
 * type.
 */
package com.melvero.mca.go.analytics

import com.melvero.mca.go.settings.ContentType
import com.melvero.mca.go.settings.PlayerEventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The analytics context a tap carries from a list to the screen it opens. */
class BreadcrumbTest {

    @Test
    fun builderFillsOneItemListAndKeepsItFilteredOnceAFilterIsSet() {
        val builder = Breadcrumb.Builder()
            .withTrackId("rail-7")
            .withEventType(PlayerEventType.BROWSE_HOME_EDITORIAL)
            .withSectionName("Estrenos")
            .withPosition(3)
        val breadcrumb = builder.build()
        val list = breadcrumb.itemList!!
        assertEquals("Estrenos", list.sectionName)
        assertEquals(3, list.position)
        assertFalse(list.isFiltered)

        // Called on the builder after build(); the assertions below read the change through the
        // breadcrumb built earlier.
        builder.withOrderFilter(2).withContentType(ContentType.VOD, false)
        // The same list gets the order, and a later unfiltered content type does not clear the flag.
        assertSame(list, breadcrumb.itemList)
        assertEquals(2, list.orderFilter)
        assertTrue(list.isFiltered)
        assertEquals(ContentType.VOD, breadcrumb.contentType)
        assertNull(breadcrumb.uxReference)
    }

    @Test
    fun genreFilterAloneCreatesAFilteredList() {
        val breadcrumb = Breadcrumb.Builder().withGenreFilter("Comedia").build()
        assertEquals("Comedia", breadcrumb.itemList!!.genreFilter)
        assertTrue(breadcrumb.itemList!!.isFiltered)
        // No position was given, so it stays at -1.
        assertEquals(-1, breadcrumb.itemList!!.position)
        assertEquals(PlayerEventType.UNKNOWN, breadcrumb.eventType)
    }
}

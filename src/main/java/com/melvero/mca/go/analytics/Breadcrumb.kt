/*
 * Holds an analytics breadcrumb and edits it in place. Its with* methods create the optional item
 * list when it is null, set one field and return the same breadcrumb for chaining. Builder wraps
 * one breadcrumb. Its order and genre methods always flag the list as filtered; its content-type
 * method does so only when asked.
 */
package com.melvero.mca.go.analytics

import com.melvero.mca.go.analytics.BreadcrumbItemList.SectionType
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.settings.ContentType
import com.melvero.mca.go.settings.PlayerEventType

/**
 * Data class that holds all generic properties of an analytics breadcrumb.
 */
@SuppressWarnings("MagicNumber")
data class Breadcrumb(
    @JvmField var trackId: String? = AnalyticsTracker.NO_VALUE,
    @JvmField var uxReference: String? = AnalyticsTracker.NO_VALUE,
    @JvmField var eventType: PlayerEventType = PlayerEventType.UNKNOWN,
    @JvmField var contentType: ContentType = ContentType.UNKNOWN,
    @JvmField var itemList: BreadcrumbItemList? = null
) {

    /**
     * When the list is null, a new one gets this section type and defaults for every other field;
     * otherwise only sectionType changes.
     */
    fun withSectionType(sectionType: SectionType): Breadcrumb {
        itemList?.let { it.sectionType = sectionType }
            ?: run { itemList = BreadcrumbItemList(sectionType = sectionType) }
        return this
    }

    /** A null name, as of a channel without title, is kept as no name. */
    fun withSectionName(sectionName: String?): Breadcrumb {
        itemList?.let { it.sectionName = sectionName ?: "" }
            ?: run { itemList = BreadcrumbItemList(sectionName = sectionName ?: "") }
        return this
    }

    fun withOrderFilter(orderFilter: Int): Breadcrumb {
        itemList?.let { it.orderFilter = orderFilter }
            ?: run { itemList = BreadcrumbItemList(orderFilter = orderFilter) }
        return this
    }

    fun withPosition(position: Int): Breadcrumb {
        itemList?.let { it.position = position }
            ?: run { itemList = BreadcrumbItemList(position = position) }
        return this
    }

    /**
     * A copy with its own item list, so what is set on the copy stays off this breadcrumb; the
     * form Java callers use.
     */
    fun copy(): Breadcrumb = copy(itemList = itemList?.copy())

    class Builder {

        @JvmField val breadcrumb = Breadcrumb()

        // Inside run the breadcrumb is the receiver, so this.trackId sets its field, and
        // return@run hands the builder back as the result.
        fun withTrackId(trackId: String?): Builder = breadcrumb.run {
            this.trackId = trackId
            return@run this@Builder
        }

        fun withUxReference(uxReference: String?): Builder = breadcrumb.run {
            this.uxReference = uxReference
            return@run this@Builder
        }

        fun withEventType(eventType: PlayerEventType): Builder = breadcrumb.run {
            this.eventType = eventType
            return@run this@Builder
        }

        fun withContentType(contentType: ContentType, filtered: Boolean): Builder = breadcrumb.run {
            this.contentType = contentType
            // With filtered false an existing isFiltered flag is left as it was, not cleared.
            if (filtered) markFiltered(breadcrumb)
            return@run this@Builder
        }

        fun withPosition(position: Int): Builder = breadcrumb.run {
            // The breadcrumb is the innermost receiver here, so this calls Breadcrumb.withPosition
            // rather than this builder method.
            withPosition(position)
            return@run this@Builder
        }

        fun withSectionName(sectionName: String?): Builder {
            breadcrumb.withSectionName(sectionName)
            return this
        }

        fun withOrderFilter(orderFilter: Int): Builder {
            breadcrumb.withOrderFilter(orderFilter)
            markFiltered(breadcrumb)
            return this
        }

        fun withGenreFilter(genreFilter: String?): Builder {
            // A null genre still creates the list and marks it filtered.
            breadcrumb.itemList?.let { it.genreFilter = genreFilter }
                ?: run { breadcrumb.itemList = BreadcrumbItemList(genreFilter = genreFilter) }
            markFiltered(breadcrumb)
            return this
        }

        // Returns the builder's own instance, so later builder calls still change it; copy() gives
        // one with its own item list.
        fun build(): Breadcrumb = breadcrumb
    }

    companion object {
        // Flags the item list as filtered, creating it when missing
        private fun markFiltered(breadcrumb: Breadcrumb): Breadcrumb = breadcrumb.run {
            itemList?.let { it.isFiltered = true }
                ?: run { itemList = BreadcrumbItemList(isFiltered = true) }
            this
        }
    }

}

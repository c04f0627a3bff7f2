/*
 * Maps numeric sort-order indexes to their string values, with a lookup that tolerates null and
 * unknown indexes.
 */
package com.melvero.mca.go.content.sort

enum class ContentSortOrder(val index: Int, private val value: String) {
    CONTENT_FILTER_DEFAULT(0, "default"),
    CONTENT_FILTER_TITLE_ASCENDING(1, "titleAscending"),
    CONTENT_FILTER_RELEASE_DATE(2, "releaseDate"),
    CONTENT_FILTER_PUBLICATION_DATE(3, "publicationDate"),
    CONTENT_FILTER_AVAILABILITY_DATE_DESCENDING(4, "availabilityDateDescending"),
    CONTENT_FILTER_POPULARITY(5, "popularity"),
    CONTENT_FILTER_EDITORIAL_RATING(6, "editorialRating"),
    CONTENT_FILTER_MOST_RATED(7, "mostRated"),
    CONTENT_FILTER_DURATION(8, "duration"),
    CONTENT_FILTER_LICENSE_AVAILABILITY(9, "licenseAvailability"),
    CONTENT_FILTER_PERSONAL(10, "personal"),
    CONTENT_FILTER_TITLE_DESCENDING(11, "titleDescending"),
    CONTENT_FILTER_EPISODE(20, "episode"),
    CONTENT_FILTER_SEASON(21, "season"),
    CONTENT_FILTER_RELEVANCE(22, "relevance");

    companion object {
        /**
         * Scans all entries for the first one with this index. A null or unmatched index, such as
         * 12 in the gap between 11 and 20, returns an empty string, while 20 returns "episode".
         */
        fun getValueForIndex(index: Int?): String {
            return ContentSortOrder.values().firstOrNull {
                index != null && it.index == index
            }?.value ?: ""
        }
    }
}

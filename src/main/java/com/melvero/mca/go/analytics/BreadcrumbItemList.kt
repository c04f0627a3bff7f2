/*
 * Holds where a breadcrumb sits in a list. Position and order filter default to -1, section name
 * to empty and genre to null. The list starts unfiltered, with the Default section type.
 */
package com.melvero.mca.go.analytics

import com.melvero.mca.go.search.SearchMode

@SuppressWarnings("MagicNumber")
data class BreadcrumbItemList(
    @JvmField var position: Int = -1,
    @JvmField var sectionName: String = "",
    @JvmField var isFiltered: Boolean = false,
    @JvmField var orderFilter: Int = -1,
    @JvmField var genreFilter: String? = null,
    @JvmField var sectionType: SectionType = SectionType.Default
) {
    /**
     * Default and Empty are single objects; Search compares by its query and optional search mode.
     */
    sealed class SectionType {
        object Default : SectionType()
        object Empty : SectionType()
        data class Search(val query: String?, val searchStatus: SearchMode? = null) :
            SectionType()
    }
}

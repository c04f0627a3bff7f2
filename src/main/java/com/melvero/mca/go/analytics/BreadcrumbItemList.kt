package com.melvero.mca.go.analytics

import com.melvero.mca.go.search.SearchMode

/**
 * A value of -1 means position or orderFilter is unset.
 */
@SuppressWarnings("MagicNumber")
data class BreadcrumbItemList(
    var position: Int = -1,
    var sectionName: String = "",
    var isFiltered: Boolean = false,
    var orderFilter: Int = -1,
    var genreFilter: String? = null,
    var sectionType: SectionType = SectionType.Default
) {
    /**
     * Sealed, so a when over section types must handle Default, Empty and Search.
     */
    sealed class SectionType {
        object Default : SectionType()
        object Empty : SectionType()
        data class Search(val query: String?, val searchStatus: SearchMode? = null) :
            SectionType()
    }
}

/*
 * Catalog filter state for analytics; content starts as ALL, the other fields as null.
 */
package com.melvero.mca.go.analytics3

import com.melvero.mca.go.tracking.filter.CatalogFilter

data class AnalyticsGlobalFilterProperties(
        var content: CatalogFilter? = CatalogFilter.ALL,
        var sort: String? = null,
        var genre: String? = null,
        var numberOfContent: Int? = null
)

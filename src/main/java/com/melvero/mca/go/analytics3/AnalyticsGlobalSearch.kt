package com.melvero.mca.go.analytics3

/**
 * The defaults describe an empty search with zero results.
 */
data class AnalyticsGlobalSearch(
    /** Valor Buscado */
    val searchTerm: String? = "",
    /** Número de Elementos */
    val searchResultsNumber: Int = 0
)

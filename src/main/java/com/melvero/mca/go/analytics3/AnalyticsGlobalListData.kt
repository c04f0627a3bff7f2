package com.melvero.mca.go.analytics3

/**
 * Esta clase gestiona los datos de un listado
 * @property productListName String? Representa que listado
 * @property position Int Posición del Elemento Pulsado
 * @property type ListType?
 */
data class AnalyticsGlobalListData(
    var productListName: String?,
    /** Posición del Elemanto Pulsado */
    val position: Int,
    val type: ListType?
) {


    /**
     * Kind of list the clicked element came from. Search keeps its query private and exposes only
     * whether results were found.
     */
    sealed class ListType {
        data class Search(private val query: String?, val withResults: Boolean) :
                ListType()

        object AllListType : ListType()
        object OtherListType : ListType()
    }
}

package com.melvero.mca.go.aura.usecase

import com.melvero.mca.go.aura.state.EpisodeState
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem

/**
 * Resolves the episode state of a catalog item
 */
interface AuraCatalogItemUseCase {
    /**
     * Fetch the episode state for the given catalog item.
     */
    suspend fun fetchCatalogItem(catalogItem: ItaasGenericCatalogItem): EpisodeState
}

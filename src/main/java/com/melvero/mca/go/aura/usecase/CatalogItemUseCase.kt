/*
 * Declares a suspending lookup that turns a generic catalog item into an EpisodeState.
 */
package com.melvero.mca.go.aura.usecase

import com.melvero.mca.go.aura.state.EpisodeState
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem

interface CatalogItemUseCase {
    suspend fun getCatalogDetail(item: ItaasGenericCatalogItem): EpisodeState
}

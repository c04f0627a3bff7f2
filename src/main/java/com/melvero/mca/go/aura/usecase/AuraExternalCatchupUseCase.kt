/*
 * Declares a suspend lookup of a catch-up identifier for a catalog item.
 */
package com.melvero.mca.go.aura.usecase

import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem

interface AuraExternalCatchupUseCase {
    suspend fun getCatchupId(catalogItem: ItaasGenericCatalogItem): String?
}

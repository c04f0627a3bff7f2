/*
 * Answers whether a catalog item may be downloaded and converts commercialization types between
 * two models. Both download checks read the DTP feature flag from GvpConfigManager first, so when
 * the flag is off every item counts as not downloadable, whatever the item says. The converter is
 * a pure lookup with no state.
 */
package com.melvero.mca.go.utils.catalog

import com.melvero.mca.go.common.config.ConfigFeature
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.bff.isDownloadable
import com.melvero.mca.gvpclient.model.itaas.ItaasCommercializationType
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem
import com.melvero.mca.gvpclient.model.itaas.isDownloadable
import com.melvero.mca.gvpclient.model.type.CommercializationType

object CatalogUtils {
    fun isItaasDownloadable(item: ItaasVodCatalogItem?): Boolean {
        // The flag is tested first and `&&` short-circuits, so the item is never consulted when
        // the flag is off. A null item gives false without calling its isDownloadable extension.
        return GvpConfigManager.isFeatureEnabled(ConfigFeature.DTP) && (if (item != null) item.isDownloadable() else false)
    }

    fun isBffDownloadable(item: BFFVoDItem): Boolean {
        // The item is non-null here, so only the flag and the item's isDownloadable property
        // decide the result.
        return GvpConfigManager.isFeatureEnabled(ConfigFeature.DTP) && item.isDownloadable
    }

    /**
     * Maps each listed constant to the Itaas constant of the same name, for example SVOD to
     * ItaasCommercializationType.SVOD. Any other constant maps to UNKNOWN, so the method never
     * throws.
     */
    fun toItaasCommercializationType(type: CommercializationType): ItaasCommercializationType {
        val ty: ItaasCommercializationType
        when (type) {
            CommercializationType.CATCHUP -> ty = ItaasCommercializationType.CATCHUP
            CommercializationType.TVOD -> ty = ItaasCommercializationType.TVOD
            CommercializationType.SVOD -> ty = ItaasCommercializationType.SVOD
            CommercializationType.FREEVOD -> ty = ItaasCommercializationType.FREEVOD
            CommercializationType.EXTERNAL_CATCHUP -> ty = ItaasCommercializationType.EXTERNAL_CATCHUP
            CommercializationType.NETWORK_CATCHUP -> ty = ItaasCommercializationType.NETWORK_CATCHUP
            CommercializationType.TRANSPARENT_CATCHUP -> ty = ItaasCommercializationType.TRANSPARENT_CATCHUP
            else -> ty = ItaasCommercializationType.UNKNOWN
        }
        return ty
    }
}

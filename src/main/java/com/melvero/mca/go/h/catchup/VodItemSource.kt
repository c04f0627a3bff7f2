/*
 * Same id-to-Either fetch contract as VodItemFetcher, declared separately.
 */
package com.melvero.mca.go.h.catchup

import arrow.core.Either
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

interface VodItemSource {
    suspend fun fetchVodItem(id: Long):
            Either<Throwable, BFFVoDItem>
}

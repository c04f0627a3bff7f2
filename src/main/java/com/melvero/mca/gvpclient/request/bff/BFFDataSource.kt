/*
 * Contract for loading a BFFVoDItem by content id, in full or lite form, as IO.
 */
package com.melvero.mca.gvpclient.request.bff

import arrow.effects.IO
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

internal interface BFFDataSource {
    fun getDetail(contentId: String): IO<BFFVoDItem>
    fun getDetailLite(contentId: String): IO<BFFVoDItem>
}

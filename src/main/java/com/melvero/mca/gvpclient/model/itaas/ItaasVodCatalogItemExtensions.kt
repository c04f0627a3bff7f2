/*
 * A null item is never downloadable, and otherwise the item and at least one media need isDtp.
 */
package com.melvero.mca.gvpclient.model.itaas

fun ItaasVodCatalogItem?.isDownloadable(): Boolean {
    return this?.isDtp == true && this.medias.any { it.isDtp }
}

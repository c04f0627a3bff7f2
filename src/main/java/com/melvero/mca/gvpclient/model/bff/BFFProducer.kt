/*
 * Plain holder for a producer's pid, title and image, all nullable.
 */
package com.melvero.mca.gvpclient.model.bff

data class BFFProducer(
        val pid: String?,
        val title: String?,
        val image: BFFImage?
)

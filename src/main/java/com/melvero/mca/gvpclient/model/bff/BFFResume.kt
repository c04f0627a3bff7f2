/*
 * Holds a resume point as a time value plus audio and subtitle ISO codes.
 */
package com.melvero.mca.gvpclient.model.bff

data class BFFResume(
        val time: Int,
        val audioIsoCode: String?,
        val subtitleIsoCode: String?
)

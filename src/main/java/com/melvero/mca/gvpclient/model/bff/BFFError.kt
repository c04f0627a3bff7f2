/*
 * Carries an error body's request id, message and error text, all nullable; Jackson skips unknown
 * JSON fields.
 */
package com.melvero.mca.gvpclient.model.bff

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class BFFError(
    val requestId: String?,
    val message: String?,
    val error: String?
)

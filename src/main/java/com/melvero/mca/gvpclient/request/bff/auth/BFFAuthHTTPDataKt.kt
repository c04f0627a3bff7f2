/*
 * Returns a copy with value added under type.label, overwriting any existing entry for that key.
 */
package com.melvero.mca.gvpclient.request.bff.auth

fun BFFAuthHTTPData.withParameter(value: String, type: AuthType2): BFFAuthHTTPData =
  copy(authParameters = authParameters + (type.label to value))

package com.melvero.mca.gvpclient.request.bff.exceptions

/**
 * The input of a BFF request is unusable, such as a detail asked for without a content id.
 */
class ErrorInputData(message: String) : Exception(message)

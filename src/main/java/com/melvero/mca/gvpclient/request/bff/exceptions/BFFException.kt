package com.melvero.mca.gvpclient.request.bff.exceptions

/**
 * A BFF catalogue call that gave no usable answer.
 */
open class BFFException(message: String) : Exception(message)

package com.melvero.mca.go.utils

import com.melvero.mca.gvpclient.helpers.logging.Logger2

/**
 * Logs an information message under tag; the message is built only when this is called.
 */
inline fun Logger2.i(tag: String, message: () -> String) = log(tag, message())

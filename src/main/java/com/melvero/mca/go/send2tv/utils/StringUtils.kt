package com.melvero.mca.go.send2tv.utils

import java.net.URLEncoder
import kotlin.text.Charsets

fun String.isBlankOrEmpty() = isNullOrBlank() || isNullOrEmpty()

/**
 * Only exact lowercase "true" or "false" converts. "TRUE" or " true" give null.
 */
fun String.toBooleanOrNull() = if (this == "true" || this == "false") {
    toBoolean()
} else {
    null
}

// Spaces are encoded as %20 instead of the form-style "+"
fun String.urlEncoded(): String = URLEncoder.encode(this, Charsets.UTF_8.name()).replace("+", "%20")

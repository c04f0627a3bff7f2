package com.melvero.mca.go.aura.detail

import timber.log.Timber

/**
 * Verbose log lines of the Aura detail dialogs, under the tag if one is given; the message is
 * built only when this is called.
 */
internal inline fun v(tag: String? = null, message: () -> String) =
    (if (tag != null) Timber.tag(tag) else Timber.asTree()).v(message())

internal fun String.logVerbose() = Timber.v(this)

/*
 * String extensions that write the string to logcat under the "Downloads" tag.
 */
package com.melvero.mca.go.data.download

import android.util.Log

private const val TAG = "Downloads"

internal fun String.debug() = Log.d(TAG, this)

internal fun String.info() = Log.i(TAG, this)

internal fun String.error() = Log.e(TAG, this)

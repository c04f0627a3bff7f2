/*
 * Callback for lookups that end with no result or one nullable string.
 */
package com.melvero.mca.go.h.e.b.callbacks

interface ResultCallback2 {
    fun onEmpty()
    fun onResult(value: String?)
}

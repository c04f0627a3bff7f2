/*
 * Exposes a read-only flag telling whether the implementer is ready.
 */
package com.melvero.mca.go.data.download

interface Ready {
    val isReady: Boolean
}

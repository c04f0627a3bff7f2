/*
 * Adds a single availability check to ConfigProvider.
 */
package com.melvero.mca.go.common.config

interface PlaybackFlags : ConfigProvider {
    fun isAvailable(): Boolean
}

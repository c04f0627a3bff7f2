/*
 * Marker interface that adds no members of its own to ConfigProvider.
 */
package com.melvero.mca.go.common.config

interface DeviceSettings : ConfigProvider {
}

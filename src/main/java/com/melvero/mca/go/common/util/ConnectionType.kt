/*
 * Connection kinds, each paired with a short text label.
 */
package com.melvero.mca.go.common.util

enum class ConnectionType(val description: String) {
    MOBILE_CONNECTED_TYPE("MOBILE"),
    WIFI_CONNECTED_TYPE("WIFI"),
    NO_CONNECTED_TYPE("NONE")
}

/*
 * Marker interface that declares nothing beyond what ConfigProvider inherits.
 */
package com.melvero.mca.go.common.config

interface AnalyticsSettings2 : ConfigProvider {
}

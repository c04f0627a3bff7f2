/*
 * Marker interface over ConfigProvider with no members of its own.
 */
package com.melvero.mca.go.common.config

interface FeatureConfig: ConfigProvider

/*
 * Marker interface adding nothing beyond the shared ConfigProvider getters.
 */
package com.melvero.mca.go.common.config

interface AdsConfig : ConfigProvider

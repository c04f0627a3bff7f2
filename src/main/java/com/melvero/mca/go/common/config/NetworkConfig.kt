/*
 * Marker interface over ConfigProvider, declaring nothing else.
 */
package com.melvero.mca.go.common.config

interface NetworkConfig: ConfigProvider

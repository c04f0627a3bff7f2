/*
 * Marker interface that adds no members to ConfigProvider.
 */
package com.melvero.mca.go.common.config

interface AdSettings : ConfigProvider {
}

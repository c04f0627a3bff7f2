/*
 * Joins ConfigProvider with BaseUrlConfig's url resolution and caching contract.
 */
package com.melvero.mca.go.common.config

interface UrlAwareConfig : ConfigProvider, BaseUrlConfig

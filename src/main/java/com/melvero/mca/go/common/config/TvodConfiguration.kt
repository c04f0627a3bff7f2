package com.melvero.mca.go.common.config

/**
 * Adds no members; it gives TVOD code its own provider type.
 */
interface TvodConfiguration : ConfigProvider

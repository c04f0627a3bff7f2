package com.melvero.mca.go.common.config

/**
 * The features the remote configuration switches on: downloads (DTP), the channel map filter and
 * cloud recordings (CPVR).
 */
enum class ConfigFeature {
    DTP,
    CHANNEL_MAPS_FILTER,
    CPVR
}

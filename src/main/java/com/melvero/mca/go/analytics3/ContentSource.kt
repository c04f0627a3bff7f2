package com.melvero.mca.go.analytics3

enum class ContentSource {
    /**
     * The content mappers assign only LIVE, ONDEMAND or UXD.
     */
    UNDEFINED,
    LIVE,   // Live
    ONDEMAND,
    UXD // Network catch-up
}

/*
 * Mutable holder pairing a numeric id, default 0, with an optional key.
 */
package com.melvero.mca.go.cast.config

data class CastConfigurationItem(
        /**
         * Identificador del contenido
         */
        var id: Long = 0,
        var key: String? = null
)

/*
 * Content categories, with UNDEFINED as the default for GlobalContent.type.
 */
package com.melvero.mca.go.analytics3

enum class ContentType {
    UNDEFINED,
    MOVIE,
    SERIES,
    LIVE
}

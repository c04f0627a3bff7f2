/*
 * Maps image type strings to constants, and any text that matches no value falls back to UNKNOWN.
 */
package com.melvero.mca.aura.model.type

/**
 * Enumeration with the possible values for image types
 */
enum class ImageType(val value: String) {

    COVER("Cover"),
    BANNER("Banner"),
    VIDEOFRAME("VideoFrame"),
    LANDSCAPE_COVER("LandscapeCover"),
    LOGO("Logo"),
    ICON("Icon"),
    /**
     * This constant is found from the text "PortraitArt", not from its own name, so lookups must
     * use that text.
     */
    PORTRAIT_COVER("PortraitArt"),
    UNKNOWN("");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "cover" gives UNKNOWN.
         */
        fun fromString(value: String) = ImageType.values().filter { it.value == value }.getOrElse(0, { UNKNOWN })
    }
}

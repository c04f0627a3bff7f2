/*
 * Maps image-type strings to enum constants and falls back to NONE when no constant matches.
 */
package com.melvero.mca.gvpclient.model.bff.type

enum class BFFImageType(val value: String) {
    NONE(""),
    COVER("Cover"),
    BANNER("Banner"),
    LANDSCAPE_COVER("LandscapeCover"),
    PORTRAIT_ART("PortraitArt"),
    LOGO("Logo"),
    ICON("Icon");

    companion object {
        /**
         * The match is exact and case-sensitive: "Logo" gives LOGO, but "logo" gives values()[0],
         * which is NONE.
         */
        fun fromString(value: String): BFFImageType {
            try {
                values().forEach {
                    if (it.value == value) return it
                }

                return values()[0]
            }
            catch (e: Exception) {
                return values()[0]
            }
        }
    }

}

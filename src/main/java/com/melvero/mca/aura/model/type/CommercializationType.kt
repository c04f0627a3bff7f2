/*
 * Maps the commercialization strings found in content data to constants, and any text that matches
 * no value falls back to UNKNOWN.
 */
package com.melvero.mca.aura.model.type

/**
 * Enumeration with the possible values for content commercialization types
 */
enum class CommercializationType(val value: String) {

    SVOD("SVOD"),
    TVOD("TVOD"),
    FREEVOD("FREEVOD"),
    CATCHUP("CATCHUP"),
    /**
     * The catchup variants below use mixed-case text that differs from their constant names, and
     * fromString matches on this text.
     */
    TRANSPARENT_CATCHUP("TransparentCatchup"),
    EXTERNAL_CATCHUP("ExternalCatchup"),
    NETWORK_CATCHUP("NetworkCatchup"),
    UNKNOWN("undefined");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "svod" gives UNKNOWN, and so does "undefined".
         */
        fun fromString(value: String) = CommercializationType.values().filter { it.value == value }.getOrElse(0, { UNKNOWN })
    }
}

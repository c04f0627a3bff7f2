package com.melvero.mca.aura.model.type

/**
 * Enumeration with the possible values for content participant roles
 */
enum class RoleType(val value: String) {

    WRITER("writer"),
    ACTOR("actor"),
    CHARACTER("character"),
    PRESENTER("presenter"),
    DIRECTOR("director"),
    UNKNOWN("");

    companion object {
        /**
         * Exact, case-sensitive match on the value. Any unmatched role falls back to UNKNOWN.
         */
        fun fromString(value: String) = RoleType.values().filter { it.value == value }.getOrElse(0, { UNKNOWN })
    }
}

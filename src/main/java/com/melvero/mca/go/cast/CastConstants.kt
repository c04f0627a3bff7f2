package com.melvero.mca.go.cast

/**
 * Cast common values
 */
object CastConstants {
    /**
     * Holds the simple class name, so renaming the object changes this value.
     */
    private val tag = CastConstants::class.java.simpleName
}

package com.melvero.mca.go.utils.playback

/**
 * Interface for classes able to transform
 */
interface SuspendTransform<in T : Any?, out R : Any> {
    /**
     * The input may be nullable, but the result never is.
     */
    suspend fun transform(param: T): R
}

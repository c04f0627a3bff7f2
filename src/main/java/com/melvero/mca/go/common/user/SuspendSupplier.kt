package com.melvero.mca.go.common.user

/**
 *  An interface which supplies a given value asynchronously (i.e. suspend)
 */
interface SuspendSupplier<out T> {
    /**
     * As an operator, an instance can be called like a function: supplier().
     */
    suspend operator fun invoke(): T
}

/*
 * Pairing state that holds a device. Two instances are equal only when their devices are equal.
 */
package com.melvero.mca.go.send2tv.api.pair

class Paired<T>(val device: T) : PairingState<T>() {
    override fun equals(other: Any?): Boolean {
        return when {
            other !is Paired<*> -> {
                false
            }
            device != other.device -> false
            else -> true
        }
    }

    /**
     * The hash uses only the class name, so it is the same for every Paired instance.
     */
    override fun hashCode(): Int {
        return this.javaClass.simpleName.hashCode()
    }

}

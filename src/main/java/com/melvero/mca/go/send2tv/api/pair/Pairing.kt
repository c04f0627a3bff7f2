/*
 * Pairing state that holds a device, but equality ignores it, so any two Pairing instances are
 * equal.
 */
package com.melvero.mca.go.send2tv.api.pair

class Pairing<T>(val device: T) : PairingState<T>() {
    override fun equals(other: Any?): Boolean {
        if(other !is Pairing<*>) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return this.javaClass.simpleName.hashCode()
    }

}

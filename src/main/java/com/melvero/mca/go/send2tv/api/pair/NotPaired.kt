/*
 * Pairing state with no device: every NotPaired instance equals every other and shares one hash
 * code.
 */
package com.melvero.mca.go.send2tv.api.pair

class NotPaired<T> : PairingState<T>(){
    override fun equals(other: Any?): Boolean {
        if(other !is NotPaired<*>) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return this.javaClass.simpleName.hashCode()
    }

}

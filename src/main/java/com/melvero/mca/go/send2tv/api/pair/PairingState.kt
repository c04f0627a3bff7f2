/*
 * Sealed, empty base type extended by NotPaired, Paired and Pairing.
 */
package com.melvero.mca.go.send2tv.api.pair

sealed class PairingState<T> {

}

/*
 * Mode that decides how connection callbacks treat a ready device.
 */
package com.melvero.mca.go.send2tv.data.pair.connectsdk.graphene

internal enum class PairingOperation {
    PAIRING,
    UNPAIRING
}

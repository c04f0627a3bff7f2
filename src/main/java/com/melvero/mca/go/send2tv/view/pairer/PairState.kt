package com.melvero.mca.go.send2tv.view.pairer

/**
 * The send-to-TV button's state.
 */
enum class PairState {
    NOT_PAIRED, PAIRING, PAIRED
}

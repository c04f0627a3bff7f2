package com.melvero.mca.go.d2p

/**
 * Listen to cover dialog actions
 */
interface CoverActionListener {

  /**
   * Receives the displayed label text, not an index.
   */
  fun onActionSelected(action: String)
}

package com.melvero.mca.go.d2p

import com.melvero.mca.go.data.download2.TrackChoice

/**
 * Events: item action, close
 */
interface CoverCallback {

  /**
   * id is the item id given to newInstance.
   */
  fun onItemAction(id: Long, action: TrackChoice)
  fun onClosed()
}

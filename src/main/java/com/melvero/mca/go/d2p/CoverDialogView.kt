package com.melvero.mca.go.d2p

/**
 * The view for {@link CoverDialogFragment}
 *
 * @see CoverDialogFragment
 */
interface CoverDialogView {

  fun getCoverTag(): String
  /**
   * progress is a percentage; state drives both icon and action list.
   */
  fun updateState(state: String, progress: Int, myDownloads: Boolean)
  fun dismiss()
}

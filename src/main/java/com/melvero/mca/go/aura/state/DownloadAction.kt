/*
 * Closed set of five singleton download commands, carried by ViewEvent.DownloadRequest.
 */
package com.melvero.mca.go.aura.state

sealed class DownloadAction {

    object Start : DownloadAction()
    object Stop : DownloadAction()
    object Pause : DownloadAction()
    object Resume : DownloadAction()
    object Retry : DownloadAction()

}

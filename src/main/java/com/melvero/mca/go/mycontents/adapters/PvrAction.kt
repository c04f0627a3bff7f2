/*
 * Closed set of six singleton actions a PVR row can offer, compared with == in ActionsAdapter.
 */
package com.melvero.mca.go.mycontents.adapters

sealed class PvrAction {
    object PlayAction : PvrAction()
    object CancelSeasonAction : PvrAction()
    object CancelEpisodeAction : PvrAction()
    object BlockAction : PvrAction()
    object UnblockAction : PvrAction()
    object DeleteAction : PvrAction()
}

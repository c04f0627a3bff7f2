/*
 * Outcomes of start-up sign-in that observers act on; ErrorState2 carries a message plus the
 * resource id of the login error dialog title.
 */
package com.melvero.mca.go.login.auth

import cl.movistarplay.R

sealed class InitializationState {
    object ReadyState: InitializationState()
    object OfflineState : InitializationState()
    class PanicModeState(val isPanicMode:Boolean): InitializationState()
    object ConnectedState: InitializationState()
    class ErrorState2(val message: String): InitializationState(){
        val titleRes = R.string.login_error_dialog_title
    }
}

/*
 * Returns true only for the Success, Navigate and Back singletons, compared by identity.
 */
package com.melvero.mca.go.login.startup

internal fun isFinalState(state: LoginDialogState): Boolean {
    return state === LoginDialogState.Success
        || state === LoginDialogState.Navigate
        || state === LoginDialogState.Back
}

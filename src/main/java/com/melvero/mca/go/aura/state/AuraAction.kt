/*
 * Closed set of three singleton user actions: dismiss, cancel, confirm.
 */
package com.melvero.mca.go.aura.state

sealed class AuraAction {

    object Dismiss : AuraAction()
    object Cancel : AuraAction()
    object Confirm : AuraAction()

}

/*
 * Receives the Action a user tapped in ActionAdapter.
 */
package com.melvero.mca.go.aura.results

interface ActionListener {
    fun onAction(action: Action)
}

/*
 * Callback receiving the PvrAction of a clicked ActionsAdapter row.
 */
package com.melvero.mca.go.mycontents.adapters

interface PvrActionListener {
    fun onAction(action: PvrAction)
}

/*
 * Declares OverlayState as a class with no members or behavior.
 */
package com.melvero.mca.go.player.overlay.state

class OverlayState {

}

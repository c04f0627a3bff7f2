/*
 * Has no properties, so under equals every instance is distinct.
 */
package com.melvero.mca.go.player.ui.events

class ResumePositionEvent

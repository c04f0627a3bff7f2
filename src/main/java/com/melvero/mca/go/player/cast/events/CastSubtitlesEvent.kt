/*
 * Has no properties and is not a data class, so equality is by identity.
 */
package com.melvero.mca.go.player.cast.events

class CastSubtitlesEvent

/*
 * Field-less class whose meaning comes only from its type.
 */
package com.melvero.mca.go.player.cast.events

class CastPlayingEvent

/*
 * Has no fields, so code handling it can act only on its type.
 */
package com.melvero.mca.go.player.cast.events

class CastPausedEvent

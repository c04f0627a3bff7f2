/*
 * Empty class whose meaning lies solely in its type.
 */
package com.melvero.mca.go.player.cast.events

class PlayContentEvent

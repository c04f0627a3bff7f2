/*
 * Empty class with no state, so an instance conveys meaning only through its type.
 */
package com.melvero.mca.go.player.cast.events

class AudiosReceivedEvent

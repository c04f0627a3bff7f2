/*
 * Marker event with no state; as a plain class, its instances compare by identity.
 */
package com.melvero.mca.go.events

class LoadEventsMarker

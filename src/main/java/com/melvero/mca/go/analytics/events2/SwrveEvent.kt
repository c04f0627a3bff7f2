/*
 * Wraps an event type; outside callers can only create one with an empty payload.
 */
package com.melvero.mca.go.analytics.events2

data class SwrveEvent private constructor(val eventType: SwrveEventType, private val payload: Map<String, String>) {
    constructor(eventType: SwrveEventType) : this(eventType, emptyMap())
}

package com.melvero.mca.go.analytics.events

import com.melvero.mca.gvpclient.model.type.EventType

/**
 * Marks the event types that measure playback performance; the tracker stores those only in the
 * performance collection of a running play session.
 */
interface PerformanceEventType : EventType

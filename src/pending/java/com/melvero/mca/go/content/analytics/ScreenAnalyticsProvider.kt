package com.melvero.mca.go.content.analytics

/**
 * Adds no members; it only marks screen-level providers.
 */
interface ScreenAnalyticsProvider: AnalyticsEventProvider

/*
 * Immutable carrier for one analytics event; every field defaults to null, so each provider fills
 * only the fields its event needs.
 */
package com.melvero.mca.go.content.analytics

import android.app.Activity
import com.melvero.mca.go.analytics.events.PurchaseInAppData

data class AnalyticsEventData(
    val eventName: String? = null,
    val params: Map<String, Any?>? = null,
    val userId: String? = null,
    val screenName: String? = null,
    val activity: Activity? = null,
    val userProperties: Map<String, Any?>? = null,
    val purchaseInApp: PurchaseInAppData? = null
)

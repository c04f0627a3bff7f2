package com.melvero.mca.go.analytics3

import android.app.Activity
import com.melvero.mca.go.settings.SettingsScreen
import com.melvero.mca.go.settings.SettingsSection
import com.melvero.mca.go.mycontents.model.MyTvType

/**
 * Every field is optional. transactionId defaults to "" rather than null, so an unset id and a
 * null id both give the transaction id "alq_".
 */
data class AnalyticsGlobalEvent(
    val eventType: AnalyticsGlobalEventType? = null,
    val activity: Activity? = null,
    val content: AnalyticsGlobalContent? = null,
    val login: AnalyticsGlobalLogin? = null,
    val search: AnalyticsGlobalSearch? = null,
    val userProperties: AnalyticsGlobalUserProperties? = null,
    val filterProperties: AnalyticsGlobalFilterProperties? = null,
    val myTVType: MyTvType? = null,
    val configurationOptionType: SettingsScreen? = null,
    val actionType: SettingsSection? = null,
    val subscription: AnalyticsGlobalSubscription? = null,
    val transactionId: String? = "",
    val listData: AnalyticsGlobalListData? = null,
    val channel: AnalyticsGlobalChannel? = null
)

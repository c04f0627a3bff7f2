/*
 * Defines the payload passed to analytics builders and the enum that names each kind of event. A
 * GlobalEvent holds an eventType plus optional sections such as content, login, search and
 * subscription. Builders read only the sections their event needs; the purchase builder, for
 * example, reads content and transactionId.
 */
package com.melvero.mca.go.analytics3

import android.app.Activity
import com.melvero.mca.go.settings.SettingsScreen
import com.melvero.mca.go.settings.SettingsSection
import com.melvero.mca.go.mycontents.model.MyTvType

/**
 * Every field has a default, so callers set only the relevant ones. transactionId defaults to an
 * empty string rather than null.
 */
data class GlobalEvent(
    val eventType: AnalyticsGlobalEvent? = null,
    val activity: Activity? = null,
    val content: GlobalContent? = null,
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
    val channel: GlobalChannel? = null
)

/**
 * Eventos de analítica
 */
enum class AnalyticsGlobalEvent() {
    /**
     * Purchase values come in TVOD and SVOD sets, and only the SVOD set has a CANCEL step.
     */
    INIT,
    USER_PROPERTIES,
    LOGIN_OK,
    LOGIN_KO,
    PANIC,
    HOME,
    CATCHUP,
    CHANNEL,
    SEARCH,
    DETAIL,
    EPG,
    MY_TV,
    CONFIGURATION,
    DOWNLOADS,
    DOWNLOADS_FAILED,
    DOWNLOADS_OPTIONS,
    DOWNLOADS_RETRY,
    DOWNLOADS_REMOVE,
    SEASON_CHANGE,
    EPISODE,
    CONTENT_ACTIONS,
    MY_TV_REMOVE,
    MY_TV_DETAIL,
    DETAIL_SUBSCRIPTION,
    PURCHASE_TVOD_INIT,
    PURCHASE_TVOD_ADD_TO_CART,
    PURCHASE_TVOD_PAYMENT,
    PURCHASE_TVOD_RESULT_OK,
    PURCHASE_TVOD_RESULT_KO,
    PURCHASE_SVOD_INIT,
    PURCHASE_SVOD_ADD_TO_CART,
    PURCHASE_SVOD_PAYMENT,
    PURCHASE_SVOD_RESULT_OK,
    PURCHASE_SVOD_RESULT_KO,
    PURCHASE_SVOD_CANCEL,
    FILTER_OPEN,
    FILTER,
    PLAYER_PLAY,
    PLAYER_STOP,
    PLAYER_ERROR,
    CLICK,
}

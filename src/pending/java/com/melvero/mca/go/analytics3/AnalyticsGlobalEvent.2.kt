package com.melvero.mca.go.analytics3

/**
 * Eventos de analítica
 */
enum class AnalyticsGlobalEvent() {
    /**
     * Identifies what an analytics event reports. TVOD and SVOD purchases have separate steps,
     * with OK and KO results as distinct events.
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

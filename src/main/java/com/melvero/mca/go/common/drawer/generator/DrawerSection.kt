package com.melvero.mca.go.common.drawer.generator

/**
 * The places the drawer and the back stack name: drawer items and the content screens opened
 * over them. identifier is the drawer item identifier; the back stack tag is the name.
 */
enum class DrawerSection {
    SEARCH,
    HOME,
    TV_GUIDE,
    THEMATIC,
    CHANNEL_HOME,
    CATCHUP,
    TVOD,
    MY_TV,
    MY_TV_WATCHED,
    MY_TV_WISHLIST,
    MY_TV_FOLLOW,
    MY_TV_FUTURE_RECORDINGS,
    MY_TV_FINISHED_RECORDINGS,
    MY_TV_TRANSACTIONAL,
    D2P,
    MY_ACCOUNT,
    MY_ACCOUNT_SUBSCRIPTIONS,
    MY_ACCOUNT_PREFERENCES,
    PREFERENCES,
    PREFERENCES_SECOND_LEVEL,
    LOGOUT,
    VOD_DETAIL,
    LIVE_DETAIL,
    SUBSCRIPTION_DETAIL,
    AMAZON_ACTIVATION_PAGE,
    PLAY_VOD,
    PLAY_LIVE,
    PANIC_MODE;

    /**
     * Distinct and above 0 for every section.
     */
    val identifier: Long get() = ordinal + 1L

    /** The drawer position of the fixed items: search 0, home 1, TV guide 2. */
    val position: Int get() = ordinal
}

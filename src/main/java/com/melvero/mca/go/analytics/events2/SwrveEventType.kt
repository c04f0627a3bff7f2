/*
 * Lists event types, each carrying the dotted name string that SwrveChannel passes on when
 * sending.
 */
package com.melvero.mca.go.analytics.events2

enum class SwrveEventType(val eventName: String) {
    LOGIN_SCREEN_START("login.screen_start"),
    LOGIN_COMPLETE("login.complete"),
    LOGIN_REGISTER_LINK("login.register_link"),
    MAIN_SCREEN("main_screen")
}

/*
 * Turns content-mode strings from player state into enum constants, falling back to UNKNOWN.
 */
package com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene

enum class GrapheneContentMode(val value: String) {
    UNKNOWN(""),
    NONE("NONE"),
    LIVE("LIVE"),
    VOD("VOD"),
    REC("REC"),
    APP("APP"),
    ATV("ATV");

    companion object {
        fun getByValue(value: String): GrapheneContentMode {
            // Matching is exact and case-sensitive, so "live" gives UNKNOWN, not LIVE.
            return values().find { value == it.value } ?: UNKNOWN
        }
    }
}

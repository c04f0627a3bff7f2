/*
 * Turns quality strings into enum constants; unmatched strings give UNKNOWN.
 */
package com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene

enum class GrapheneContentQuality(val value: String) {
    UNKNOWN(""),
    SD("SD"),
    HD("HD"),
    FOURK("4K");

    companion object {
        fun getByValue(value: String): GrapheneContentQuality {
            // Exact match, so "4k" gives UNKNOWN, not FOURK.
            return values().find { value == it.value } ?: UNKNOWN
        }
    }
}

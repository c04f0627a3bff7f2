/*
 * Exact, case-sensitive lookup of a message name; anything unmatched returns UNKNOWN.
 */
package com.melvero.mca.go.cast.message

fun parseMessageType(value: String): CastMessageType {
    for (e in CastMessageType.values()) {
        if (value == e.messageName)
            return e
    }
    return CastMessageType.UNKNOWN
}

/*
 * Parses player buffering timeouts and picks configuration values from a primary source, a
 * fallback and a default. parseTimeoutSettings turns a bracketed list of seconds into three
 * millisecond values and fills gaps from defaultTimeout. firstMatchingOrDefault lets
 * AppConfiguration prefer Android key values over global ones.
 */
package com.melvero.mca.go.common.config

object ConfigurationUtils {

    private const val TAG: String = "ConfigurationUtils"

    /**
     * Example: "[5, x, 10]" keeps 5 and 10 because non-numeric entries are dropped and later ones
     * shift left, giving 5000, 10000 and the position-2 default. Null input or text not wrapped in
     * brackets gives defaultTimeoutSettings.
     */
    fun parseTimeoutSettings(value: String?, streamType: StreamType2): PlayerBufferingTimes {
        var times: PlayerBufferingTimes? = null
        if (value != null) {
            // The pattern must match the whole string; "[]" yields one empty part that parses to
            // nothing, so all three values come from defaults.
            val result = Regex("^\\[(.*)]$").find(value)
            if (result != null) {
                val parts: List<String> = result.groupValues[1].split(",")
                val seconds = ArrayList<Long>()
                for (part in parts) {
                    val trimmed = part.trim { it <= ' ' }
                    val number = trimmed.toLongOrNull()
                    if (number != null) {
                        seconds.add(number)
                    }
                }
                val millis: LongArray = seconds.map { e -> e * 1000 }.toLongArray()
                val first: Long = if (0 <= millis.lastIndex) millis[0] else defaultTimeout(streamType, 0)
                val second: Long = if (1 <= millis.lastIndex) millis[1] else defaultTimeout(streamType, 1)
                val third: Long = if (2 <= millis.lastIndex) millis[2] else defaultTimeout(streamType, 2)
                times = PlayerBufferingTimes(first, second, third)
            }
        }
        return times ?: defaultTimeoutSettings(streamType)
    }

    fun defaultTimeoutSettings(streamType: StreamType2): PlayerBufferingTimes {
        val first: Long = defaultTimeout(streamType, 0)
        val second: Long = defaultTimeout(streamType, 1)
        val third: Long = defaultTimeout(streamType, 2)
        return PlayerBufferingTimes(first, second, third)
    }

    /**
     * For LIVE and VOD, positions 0, 1 and 2 give 2000, 300000 and 0 ms; a stream type not listed
     * keeps 0, and any other position throws.
     */
    private fun defaultTimeout(streamType: StreamType2, position: Int): Long {
        var timeout: Long = 0
        when (position) {
            0 -> when (streamType) {
                StreamType2.LIVE, StreamType2.VOD -> timeout = 2000
            }
            1 -> when (streamType) {
                StreamType2.LIVE, StreamType2.VOD -> timeout = 30 * 10000
            }
            2 -> when (streamType) {
                StreamType2.LIVE, StreamType2.VOD -> timeout = 0
            }
            else -> throw IllegalArgumentException("Invalid position $position")
        }
        return timeout
    }

    fun firstNonNullOrDefault(primary: () -> Any?, fallback: () -> Any?, defaultValue: Any?): Any? {
        return firstMatchingOrDefault(primary, fallback, AlwaysTruePredicate, defaultValue)
    }

    /**
     * Fallback is invoked only when primary yields null or a rejected value. Example with
     * predicate it >= 0: primary -1 is rejected, fallback 50 is returned, and a null fallback
     * returns the default.
     */
    fun <T> firstMatchingOrDefault(primary: () -> T?, fallback: () -> T?, predicate: (T) -> Boolean, defaultValue: T): T {
        val first: T? = primary.invoke()
        var result = if (first != null) {
            if (predicate.invoke(first)) first else null
        } else {
            null
        }
        if (result != null) {
            return result
        }
        val second: T? = fallback.invoke()
        result = if (second != null) {
            if (predicate.invoke(second)) second else defaultValue
        } else {
            defaultValue
        }
        // With a nullable T and a null default, as getLoggingEndpoint uses it, the result can be
        // null.
        return result ?: defaultValue
    }

}

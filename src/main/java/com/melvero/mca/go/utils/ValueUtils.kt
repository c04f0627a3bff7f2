/*
 * Small value helpers: number narrowing and rounding, newline unescaping, Arrow Try failure
 * handling, and conversions of String-keyed parameter maps into a Bundle, a string map or a
 * truncated map. The map conversions accept a null receiver.
 */
package com.melvero.mca.go.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import arrow.core.Try

object ValueUtils {

  fun <T> isNotNull(value: T?): Boolean = value != null

  /**
   * Clamps instead of wrapping: 3_000_000_000L becomes 2_147_483_647.
   */
  fun toIntSafe(value: Long): Int = value.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()

  fun roundTo2Decimals(value: Double): Double =
    String.format("%.${2}f", value).replace(",", ".").toDouble()

  fun unescapeNewlines(string: String): String = string.replace("\\n", "\n")

  fun Context.canResolveIntent(intent: Intent): Boolean =
    intent.resolveActivity(packageManager) != null

  /**
   * Success is ignored; only a Failure runs action.
   */
  fun <T> Try<T>.onFailure(action: (Throwable) -> Unit) {
    when (this) {
      is Try.Success -> value
      is Try.Failure -> action(exception)
    }
  }

  /**
   * Returns the same map so calls chain; block runs only when condition is true.
   */
  fun MutableMap<String, Any?>.putAllIf(
    condition: Boolean,
    block: () -> Map<String, Any?>
  ) = if (condition) putAll(block()).let { this } else this

  inline fun MutableMap<String, Any?>.putAllFrom(block: () -> Map<String, Any?>) =
    putAll(block()).let { this }

  /**
   * A copy of params with block's entries added after them, when condition holds (by default it
   * does); block is evaluated only then.
   */
  fun appendParams(
    params: Map<String, Any?>,
    condition: Boolean = true,
    block: () -> Map<String, Any?>
  ): Map<String, Any?> = if (condition) params + block() else params

  /**
   * Only Float, Int and String values are copied; any other value, including null, is dropped, and
   * a null map gives an empty Bundle.
   */
  fun Map<String, Any?>?.toBundle(): Bundle = Bundle().apply {
    this@toBundle?.forEach { (key, value) ->
      when (value) {
        is Float -> putFloat(key, value)
        is Int -> putInt(key, value)
        is String -> putString(key, value)
        else -> { /* NO-OP */ }
      }
    }
  }

  /**
   * Null values become the text "null"; the linked map keeps insertion order.
   */
  fun Map<String, Any?>?.toStringMap(): Map<String, String> = linkedMapOf<String, String>().apply {
    this@toStringMap?.forEach { (key, value) ->
      put(key, value.toString())
    }
  }

  /**
   * Strings are cut to limit characters ("abcdef" with 3 gives "abc"); other values pass unchanged
   * and a null map stays null.
   */
  fun Map<String, Any?>?.truncateValues(
    limit: Int
  ): Map<String, Any?>? = this?.mapValues { (_, value) ->
    value.truncateValue(limit)
  }

  private fun Any?.truncateValue(
    limit: Int
  ): Any? = if (this is String) {
    take(limit)
  } else {
    this
  }
}

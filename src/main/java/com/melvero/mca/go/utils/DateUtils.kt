/*
 * Date helpers that take "now" from the server clock in GvpConfiguration and format timestamps
 * given in seconds.
 */
package com.melvero.mca.go.utils

import com.melvero.mca.gvpclient.GvpConfiguration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date?.isBeforeNow(): Boolean = DateUtils.isBeforeNow(this)

object DateUtils {

  // A null date counts as not before now.
  fun isBeforeNow(date: Date?): Boolean =
    date?.before(now()) ?: false

  fun formatTimestamp(timestamp: Long): String =
    SimpleDateFormat(
      "yyyy/MM/dd HH:mm:ss",
      Locale.getDefault()
    ).format(timestamp.toDate())

  private fun now(): Date =
    Date(GvpConfiguration.getServerTimeMillis())

  // Seconds to milliseconds: 90 becomes 90000.
  private fun Long.toDate(): Date = Date(times(1000))
}

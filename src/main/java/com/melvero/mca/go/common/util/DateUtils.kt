package com.melvero.mca.go.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date and hour texts of the purchase messages: formatDate takes seconds, formatTime milliseconds.
 */
object DateUtils {

    @JvmStatic
    fun formatDate(seconds: Long): String =
        SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(seconds * 1000L))

    @JvmStatic
    fun formatTime(millis: Long): String =
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))
}

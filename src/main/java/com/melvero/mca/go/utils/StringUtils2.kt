package com.melvero.mca.go.utils

import java.util.Locale

/**
 * Fills a string resource's %s, %d or %1$s placeholders with the arguments.
 */
object StringUtils2 {

    @JvmStatic
    fun format(template: String, vararg args: Any?): String = String.format(Locale.getDefault(), template, *args)

    @JvmStatic
    fun formatPlaceholder(template: String, vararg args: Any?): String = format(template, *args)

    @JvmStatic
    fun formatWithNumber(template: String, number: Int): String = format(template, number)
}

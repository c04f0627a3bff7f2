/*
 * Turns a dotted version string of one to three numeric parts into major, minor and patch
 * integers, and orders two versions by comparing those integers in that sequence. Null, empty or
 * non-matching strings leave all three at zero.
 */
package com.melvero.mca.gvpclient.model

import java.util.regex.Pattern

import kotlin.text.Regex

/**
 * Equality and hashCode come from the raw string only, so Version("1.0") and Version("1.0.0") are
 * not equal, although both print 1.0.0.
 */
data class Version(private val versionNumber: String?) {

    var versionMajor = 0
    var versionMinor = 0
    var versionPatch = 0

    init {
        if (isValidVersionNumber(versionNumber)) {
            val arr = versionNumber?.split(SEPARATOR)?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            if (arr != null) {
                // Missing parts default to zero, so "2.10" gives major 2, minor 10 and patch 0.
                val versionMajorStr = arr.getOrElse(0) { DEFAULT_VALUE }
                val versionMinorStr = arr.getOrElse(1) { DEFAULT_VALUE }
                val versionPatchStr = arr.getOrElse(2) { DEFAULT_VALUE }

                // A component that fails to parse leaves it and the following ones unchanged
                try {
                    versionMajor = versionMajorStr.toInt()
                    versionMinor = versionMinorStr.toInt()
                    versionPatch = versionPatchStr.toInt()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun toString(): String = "$versionMajor.$versionMinor.$versionPatch"

    /**
     * A null argument gives false. Otherwise the first differing part decides, and identical parts
     * give true: 1.2.0 against 1.1.9 is true because of minor.
     */
    fun greaterThanOrEquals(version: Version?): Boolean = when {
        version == null -> false
        (versionMajor > version.versionMajor)
            || (versionMajor == version.versionMajor && versionMinor > version.versionMinor)
            || (versionMajor == version.versionMajor && versionMinor == version.versionMinor && versionPatch > version.versionPatch)
            || (versionMajor == version.versionMajor && versionMinor == version.versionMinor && versionPatch == version.versionPatch)
        -> true
        else -> false
    }

    fun greaterThan(versionNumber: String?): Boolean = if (versionNumber.isNullOrEmpty()) false else greaterThanOrEquals(Version(versionNumber))

    companion object {
        private var DEFAULT_VALUE = "0"
        private val SEPARATOR = Regex("\\.")
        private val VERSION_PATTERN = Pattern.compile("^(\\d{1,3}\\.)?(\\d{1,3}\\.)?(\\d{1,3})$")
        fun isValidVersionNumber(version: String?) = !version.isNullOrEmpty() && VERSION_PATTERN.matcher(version).matches()
    }
}

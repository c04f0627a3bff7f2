/*
 * Adds code support checks, readiness, muting and millisecond time formatting to
 * OrderConfiguration.
 */
package com.melvero.mca.go.common.config

interface MediaControl : OrderConfiguration {
    fun isSupportedCode(code: Int): Boolean
    fun isReady(): Boolean
    fun setMuted(muted: Boolean)
    fun formatTime(millis: Long): String?
}

/*
 * Declares the anonymous-mode flag, its root id and a session check on top of ConfigProvider.
 */
package com.melvero.mca.go.common.config

interface AnonymousModeConfig : ConfigProvider {

    fun isAnonymousModeEnabled(): Boolean

    fun getAnonymousModeRootId(): Long

    fun isSessionActive(): Boolean
}

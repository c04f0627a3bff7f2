/*
 * Holds version fields for an upgrade check and reports to an UpgradeListener. canUpdate compares
 * the device SDK with minSdk, and startUpdate notifies the listener.
 */
package com.melvero.mca.go.utils.platform

import android.os.Build
import com.melvero.mca.gvpclient.model.Version

class VersionUpgrade (val listener: UpgradeListener) {

    interface UpgradeListener {
        fun onCheckStarted()
        fun onUpgradeRequired()
        fun onSkipped()
        fun onComplete()
    }

    private val tag = VersionUpgrade::class.java.simpleName

    val appVersion = Version("8.1.4")
    val sdkVersion = Build.VERSION.SDK_INT
    var minSdk: Int? = null

    var installedVersion: Version? = null
    var installedCode: Int? = null
    var requiredVersion: Version? = null

    val maxCode = 999


    var forceUpdateCode = 0

    /**
     * Starts the update: tells the listener an upgrade is required.
     */
    fun startUpdate() {
        // Calls onUpgradeRequired directly, without consulting canUpdate.
        listener.onUpgradeRequired()
    }

    fun canUpdate(): Boolean {
        // minSdk must be set first, or the !! throws NullPointerException. Example: SDK 30 with
        // minSdk 23 gives true.
        return sdkVersion >= minSdk!!
    }

}

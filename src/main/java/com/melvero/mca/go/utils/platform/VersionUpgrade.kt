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


    var state = 0

    /**
     * Tells the listener the check was skipped straight away; no version is compared here.
     */
    fun onCheckStarted() {
        listener.onSkipped()
    }

    fun onSkipped(): Boolean {
        // minSdk must be set before this call, or the !! throws.
        return sdkVersion >= minSdk!!
    }

}

/*
 * Locks tablets to sensor-driven landscape; on phones the requested orientation is left unchanged.
 */
package com.melvero.mca.go.common.util

import android.app.Activity
import android.content.pm.ActivityInfo

object OrientationHelper {
    fun lockLandscape(activity: Activity) {
        if (DeviceUtils.isTablet(activity)) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }
}

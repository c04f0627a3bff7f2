@file:JvmName("SdkUtils")

package com.melvero.mca.go.utils.platform

import android.os.Build

/**
 * Returns true if the SDK version is Marshmallow or above.
 */
fun isAtLeastMarshmallow(): Boolean {
    // VERSION_CODES.M is API level 23, so this is true on 23 and above.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}

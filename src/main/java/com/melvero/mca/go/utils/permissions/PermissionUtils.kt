/*
 * Checks a permission; a null context counts as not granted.
 */
package com.melvero.mca.go.utils.permissions

import android.content.Context
import androidx.core.content.ContextCompat

object PermissionUtils {
    fun hasPermission(context: Context?, permission: String): Boolean {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == 0
    }
}

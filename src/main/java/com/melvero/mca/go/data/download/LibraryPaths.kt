package com.melvero.mca.go.data.download

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager

import java.io.File

@SuppressLint("NewApi")
object LibraryPaths {

    /**
     * The result always ends with a slash. A lib folder under dataDir is preferred, and
     * nativeLibraryDir is used only when that folder is absent or cannot be listed.
     */
    @JvmStatic
    fun getNativeLibPath(aContext: Context): String {
        // Used as is when the package lookup fails.
        var nativeLib = "/data/data/" + aContext.packageName + "/lib/"
        try {
            val packageInfo =  aContext.packageManager.getPackageInfo(aContext.packageName, 0)
            nativeLib = packageInfo.applicationInfo.dataDir + "/lib/"
        } catch (e: PackageManager.NameNotFoundException) {
            // Keep the default path
        }

        val folder = File(nativeLib)

        // Fall back to the native library dir when the lib folder is missing or unreadable
        if (!folder.exists() || folder.listFiles() == null) {
            try {
                val packageInfo =  aContext.packageManager.getPackageInfo(aContext.packageName, 0)
                nativeLib = packageInfo.applicationInfo.nativeLibraryDir + "/"
            } catch (e: PackageManager.NameNotFoundException) {
                // Keep the previous path
            }
        }

        return nativeLib
    }

}

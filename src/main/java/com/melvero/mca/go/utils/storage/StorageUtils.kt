/*
 * Reports free space on primary external storage in megabytes. It runs StatFs on the absolute path
 * of the external storage directory.
 */
package com.melvero.mca.go.utils.storage

import android.os.Environment
import android.os.StatFs
import java.io.File

object StorageUtils {
    fun getAvailableExternalMegabytes(): Double {
        val path: String = getExternalPath()
        return StorageUtils.getAvailableMegabytes(path)
    }

    private fun getExternalPath(): String {
        val file: File = Environment.getExternalStorageDirectory()
        return file.getAbsolutePath()
    }

    private fun getAvailableMegabytes(path: String): Double {
        val statFs: StatFs = StatFs(path)
        // Multiplying by 1.0 makes the division floating-point, so fractions are kept. For
        // example, 524288000 available bytes divided by 1048576 gives 500.0.
        return (1.0 * statFs.getAvailableBytes()) / (1024.0 * 1024.0)
    }
}

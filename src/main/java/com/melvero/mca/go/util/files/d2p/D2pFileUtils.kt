/*
 * Manages folders for downloaded content: getDownloadPath resolves the base folder, createFolder
 * and removeFolder add or delete subfolders, and buildManifestPath forms a per-item manifest path.
 * downloadPath is shared state that stays "/" until mounted external storage is found and then
 * keeps its last value.
 */
package com.melvero.mca.go.util.files.d2p

import android.content.Context
import android.os.Environment
import android.util.Log
import com.melvero.mca.go.common.media.ContentItem
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object D2pFileUtils {

    private val TAG = D2pFileUtils::class.java.simpleName

    private var downloadPath = "/"

    fun deleteFile(item: File) {
        deleteRecursively(item)
    }

    /**
     * The context must be non-null when storage is mounted; if storage is unmounted or no files
     * dir exists, the earlier value is returned.
     */
    fun getDownloadPath(context: Context?): String {
        val path: File?
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            path = context!!.applicationContext.getExternalFilesDir(null)
            if (path != null)
                downloadPath = path.absolutePath + "/downloads/"
        }
        Log.d(TAG, "[getDownloadPath]$downloadPath")
        return downloadPath
    }


    fun createFolder(path: String, folder: String): File {
        val dir = File(path, folder)

        Log.d(TAG, "[createFolder]$downloadPath")
        dir.mkdirs()

        return dir
    }

    fun removeFolder(outputPath: String?, folderPath: String?) {
        Log.d(TAG, "[removeFolder] $outputPath")
        val parentDirectory = File(outputPath, folderPath)
        if (parentDirectory.exists()) {
            // Deletion runs on GlobalScope, so this returns before the files are gone.
            GlobalScope.launch {
                deleteFile(parentDirectory)
            }
        }
    }

    /**
     * Depth-first so children are deleted before their parent; a failed delete is only logged.
     */
    private fun deleteRecursively(item: File) {
        Log.d(TAG, "[remove] Removing: " + item.absolutePath)
        if (item.isDirectory) {
            val childs = item.listFiles()
            if (null != childs) {
                for (i in childs.indices) {
                    val child = childs[i]
                    deleteRecursively(child)
                }
            }
        }
        val deleted = item.delete()
        Log.d(TAG, "[remove]: Removed " + item.absoluteFile + " = " + deleted)
    }

    fun exists(absolutePath: String): Boolean {
        val file = File(absolutePath)
        return file.exists()
    }

    fun buildManifestPath(item: ContentItem, location: String): String {
        // location needs a trailing separator: "/d/downloads/" and id 7 give
        // "/d/downloads/7/7_DASH.manifest".
        return location + item.id + "/" + item.id + "_DASH.manifest"
    }
}

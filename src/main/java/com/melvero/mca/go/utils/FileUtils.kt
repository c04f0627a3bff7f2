package com.melvero.mca.go.utils

import android.content.Context
import java.io.IOException
import java.io.InputStream

/**
 * Files the app keeps in its private storage, such as the downloaded string bundle.
 */
object FileUtils {

    /**
     * Writes content as UTF-8 to the named file, replacing it. False when it can't be written.
     */
    @JvmStatic
    fun saveLocalFile(context: Context, name: String, content: String): Boolean = try {
        context.openFileOutput(name, Context.MODE_PRIVATE).use { it.write(content.toByteArray(Charsets.UTF_8)) }
        true
    } catch (e: IOException) {
        false
    }

    /**
     * Opens the named file; a FileNotFoundException (an IOException) when there is none.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun openLocalFile(context: Context, name: String): InputStream = context.openFileInput(name)
}

/*
 * Holds the cache directory chosen at start and hands the same folder to BinaryTempFileBody, so
 * spooled bodies and other temporary files share it.
 */
package com.brivirix.hd3.data

import android.content.Context
import com.brivirix.hd3.domain.utils.mime.BinaryTempFileBody
import java.io.File

/**
 * The folder where MIME bodies are spooled to temporary files ("body_<suffix>..."); the IMAP
 * handlers clean their files out of it. The start sets it once from the application context.
 */
object TempDirectory {
    /**
     * Null until setTempDirectory runs, and getTempDirectory throws until then.
     */
    private var tempDirectory: File? = null

    @JvmStatic
    fun setTempDirectory(context: Context) {
        val directory = context.cacheDir
        tempDirectory = directory
        BinaryTempFileBody.setDir(directory)
    }

    @JvmStatic
    fun getTempDirectory(): File =
        tempDirectory ?: throw IllegalStateException("TempDirectory.setTempDirectory was not called")
}

/*
 * Single-method contract for clearing temporary files tied to the given Uri.
 */
package com.brivirix.hd3.domain.repository

import android.net.Uri

interface MediaScratchFileRepository {
    fun clearTempFiles(fileUri: Uri)
}

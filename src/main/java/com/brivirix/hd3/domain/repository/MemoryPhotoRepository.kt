/*
 * Contract for a photo cache that can be read by email or by Uri. putPhoto stores under a String
 * key and returns a Uri.
 */
package com.brivirix.hd3.domain.repository

import android.net.Uri

import com.brivirix.hd3.domain.model.PhotoData

interface MemoryPhotoRepository {
    fun findPhoto(email: String): PhotoData?

    fun findPhoto(uri: Uri): PhotoData?

    fun putPhoto(key: String, photo: PhotoData): Uri

    fun clear()
}

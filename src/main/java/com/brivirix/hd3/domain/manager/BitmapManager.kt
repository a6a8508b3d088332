package com.brivirix.hd3.domain.manager

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import com.brivirix.hd3.domain.platform.cypher.file.IFile

/**
 * The byte-array resizePhotoData states its limit in bytes. The bitmap overload defaults limitSize
 * to 36 * 1024 = 36,864.
 */
interface BitmapManager {
    /**
     * Resize photo data within size limitations.
     *
     * @param pictureBytes   photo data in byte array representing an encoded image (JPEG, etc.)
     * @param photoSizeLimit size limit in bytes
     * @return scaled photo data in byte array
     */
    fun resizePhotoData(pictureBytes: ByteArray, photoSizeLimit: Int): ByteArray?

    fun resizePhotoData(src: Bitmap, srcLength: Int, limitSize: Int = 36 * 1024): ByteArray?

    fun generateThumbNail(fileName: String, uri: Uri): Bitmap?

    fun generatePreviewFile(mimeType: String, file: IFile): PreviewFile?

    fun getVideoDimension(file: IFile): Size?

    /**
     * Load Bitmap from local Drive file
     */
    fun loadBitmap(imageFile: IFile?): Bitmap?

    /**
     * Resize bitmap
     */
    fun resize(path: String, width: Int, height: Int): Bitmap

    fun bitmapToByte(bitmap: Bitmap): ByteArray

    /**
     * There are two HEIF overloads, one returning a Uri and one an IFile. Either may return null.
     */
    fun convertHeifToBitmap(heifFileUri: Uri, fileName: String): Uri?

    fun convertHeifToBitmap(heifFile: IFile): IFile?

    fun clearGlideDiskCache()
}

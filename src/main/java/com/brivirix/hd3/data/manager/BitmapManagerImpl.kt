/*
 * Decoding and compression run on the calling thread and return null where a source cannot be
 * opened or decoded. Photo resizing re-encodes as JPEG and shrinks the image in steps until the
 * bytes fit. Previews and HEIF conversions write JPEGs at quality 90 into cache files, while
 * bitmapToByte writes PNG. Each MediaMetadataRetriever is released in a finally block, so it is
 * freed even when reading the source throws.
 */
package com.brivirix.hd3.data.manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.util.Size
import com.brivirix.hd3.domain.manager.BitmapManager
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.manager.PreviewFile
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.sqrt

/** Decodes, scales and re-encodes images with Android's graphics; files go through the file manager. */
class BitmapManagerImpl(private val fileManager: FileManager) : BitmapManager {

    override fun resizePhotoData(pictureBytes: ByteArray, photoSizeLimit: Int): ByteArray? {
        // Returns null when the bytes are not a decodable image.
        val bitmap = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.size) ?: return null
        return resizePhotoData(bitmap, pictureBytes.size, photoSizeLimit)
    }

    /** Scales the image down by the ratio of the sizes until its JPEG fits the limit. */
    override fun resizePhotoData(src: Bitmap, srcLength: Int, limitSize: Int): ByteArray? {
        var bitmap = src
        var data = jpeg(bitmap)
        var tries = 0
        // At most 8 shrinks, and none once a side is down to 1 pixel, so the loop always ends.
        while (data.size > limitSize && tries++ < 8 && bitmap.width > 1 && bitmap.height > 1) {
            // JPEG size grows roughly with pixel count, so each side scales by the square root of
            // the byte ratio. For example, 400000 bytes against a 100000 limit gives 0.5, turning
            // 2000x1000 into 1000x500.
            val scale = sqrt(limitSize.toDouble() / data.size)
            bitmap = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
            data = jpeg(bitmap)
        }
        // Null when the limit still is not met after the last try. An image whose first JPEG
        // already fits is returned re-encoded but unscaled.
        return data.takeIf { it.size <= limitSize }
    }

    private fun jpeg(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    override fun generateThumbNail(fileName: String, uri: Uri): Bitmap? {
        val bitmap = fileManager.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        // extractThumbnail scales the image and centre-crops it to a 256-pixel square.
        return ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE)
    }

    /** A JPEG preview of an image, or of a video's first frame, in a cache file. */
    override fun generatePreviewFile(mimeType: String, file: IFile): PreviewFile? {
        val bitmap = when {
            mimeType.startsWith("image/") -> loadBitmap(file)
            mimeType.startsWith("video/") -> MediaMetadataRetriever().run {
                try {
                    setDataSource(file.absolutePath)
                    frameAtTime
                } finally {
                    release()
                }
            }
            else -> null
        } ?: return null
        val preview = fileManager.createCacheTempFile("preview", ".jpg")
        // The preview keeps the decoded size; nothing is scaled.
        preview.newBufferedOutputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return PreviewFile(preview, null, Size(bitmap.width, bitmap.height))
    }

    override fun getVideoDimension(file: IFile): Size? = MediaMetadataRetriever().run {
        try {
            setDataSource(file.absolutePath)
            val width = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
            val height = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
            // Either key missing or not numeric gives null.
            if (width == null || height == null) null else Size(width, height)
        } finally {
            release()
        }
    }

    override fun loadBitmap(imageFile: IFile?): Bitmap? =
        imageFile?.newBufferedInputStream()?.use { BitmapFactory.decodeStream(it) }

    override fun resize(path: String, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), width, height, true)

    override fun bitmapToByte(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    override fun convertHeifToBitmap(heifFileUri: Uri, fileName: String): Uri? {
        val bitmap = fileManager.openInputStream(heifFileUri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        // Named after the source without its last extension, so photo.heic becomes photo.jpg, and
        // a name with no dot just gains .jpg. Converting two files with the same base name
        // overwrites the first output.
        val target = File(fileManager.cacheDir, "${fileName.substringBeforeLast('.')}.jpg")
        target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(target)
    }

    override fun convertHeifToBitmap(heifFile: IFile): IFile? {
        val bitmap = loadBitmap(heifFile) ?: return null
        // A temp file keeps each conversion's output separate, unlike the Uri overload.
        val target = fileManager.createCacheTempFile("heif", ".jpg")
        target.newBufferedOutputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return target
    }

    /** The image loader keeps its disk cache in the cache folder. */
    override fun clearGlideDiskCache() {
        File(fileManager.cacheDir, "image_manager_disk_cache").deleteRecursively()
    }

    private companion object {
        const val THUMBNAIL_SIZE = 256
    }
}

/*
 * Describes an image embedded in a message: its source URI, dimensions, rotation, encoding and
 * content id. The content id is created lazily and stored, and the generated file name and MIME
 * type are based on it and on format. The getters getNameSafely and getContentId write back to
 * name and rawContentId, so they change the object on first use.
 */
package com.brivirix.hd3.domain.model

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import java.io.File

data class InlineImage(
    var uri: Uri? = null,
    var size: Long = 0,
    var width: Int = 0,
    var height: Int = 0,
    var flags: Int = 0,
    var rotation: Int = 0,
    var rawContentId: String? = null,
    var name: String? = null,

    var format: ImageFormat = ImageFormat.Png,
    var isGif: Boolean = false
) {

    fun getContentUri(): Uri? {
        // For the resources scheme, the content query parameter is URL-safe base64 of a URI
        // string; its path becomes a file URI. If that path is null, the original URI is returned.
        return uri?.let { src ->
            if (src.scheme == "resources") {
                // the "content" parameter holds a base64-encoded file uri
                val path = (src.getQueryParameter("content") ?: "").let {
                    val bytes = Base64.decode(it, Base64.URL_SAFE or Base64.NO_WRAP)
                    val uriStr = String(bytes, Charsets.UTF_8)
                    Uri.parse(uriStr).path
                }

                path?.let {
                    val file = File(it)
                    Uri.fromFile(file)
                } ?: src
            } else {
                src
            }
        }
    }

    /**
     * Returns null without a URI; otherwise an empty name is replaced by the content id plus an
     * extension matching format, and that name is stored.
     */
    fun getNameSafely(): String? {
        if (uri == null) {
            return null
        }

        if (!TextUtils.isEmpty(name)) {
            return name
        }

        name = if (format == ImageFormat.Png) {
            "${getContentId()}.png"
        } else {
            "${getContentId()}.jpg"
        }
        return name
    }

    /**
     * GIF takes precedence over format, so a GIF flagged as PNG still reports image/gif.
     */
    fun getContentType(): String {
        if (isGif) {
            return "image/gif"
        }
        return if (format == ImageFormat.Png) "image/png" else "image/jpeg"
    }

    /**
     * The id is generated once and stored, so later calls match. Without a URI the current time is
     * used, so two calls on separate copies can differ.
     */
    fun getContentId(): String {
        if (rawContentId.isNullOrBlank()) {
            rawContentId = StringBuilder("inline-image-").apply {
                append(width)
                append("-")
                append(height)
                append("-")
                append(rotation)
                append("-")
                if (uri == null) {
                    append(System.currentTimeMillis())
                } else {
                    append(uri.hashCode())
                }
            }.toString()
        }
        return rawContentId.orEmpty()
    }

    /**
     * Always overwrites name, including a name set earlier, so the extension tracks the new
     * format.
     */
    fun changeFormat(format: ImageFormat) {
        this.format = format
        this.name = if (format == ImageFormat.Png) {
            "${getContentId()}.png"
        } else {
            "${getContentId()}.jpg"
        }
    }

    companion object {
        const val FLAGS_SAVED_ALREADY = 1

        private fun stringify(text: Any?): String? = text?.toString()

        /**
         * A null string gives null instead of a parsed URI.
         */
        fun parseOptionalUri(uriString: String?): Uri? {
            return uriString?.let {
                val uri = Uri.parse(it)
                uri
            }
        }
    }
}

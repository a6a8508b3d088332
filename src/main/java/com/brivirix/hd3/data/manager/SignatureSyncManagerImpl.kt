/*
 * Every public call runs its request inside call, which logs any failure and returns the fallback,
 * except for the size refusal, which it rethrows. Adding and updating build the body with mime,
 * which reads each inline image through the content resolver. A sync hands the whole fetched list
 * to the signature repository in one batch.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.data.manager.vendor.NFALManagerImpl
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.exception.LimitedFileSizeException
import com.brivirix.hd3.domain.manager.SignatureSyncManager
import com.brivirix.hd3.domain.model.signature.SignatureContent
import com.brivirix.hd3.domain.model.signature.SignatureContentData
import com.brivirix.hd3.domain.model.signature.SignatureMimeData
import com.brivirix.hd3.domain.model.signature.SignatureServerId
import org.json.JSONObject
import java.util.Base64

/**
 * The user's signatures on the vendor's platform ("signatures" of its API, in the workspace's
 * name): each kept there as its title, its MIME form (the HTML and its inline images, a
 * multipart/related message) and whether it is the default. A sync makes the local synced
 * signatures what the platform has. Every call reports a failure as false (null).
 */
class SignatureSyncManagerImpl(private val context: Context, private val factory: DomainFactory) : SignatureSyncManager {
    /**
     * A getter read inside each call's block, so the client is fetched again every time and a
     * failure to get it becomes that call's fallback.
     */
    private val api get() = (factory.nFALManager as NFALManagerImpl).api({ it.apiUrl }, "platform")

    /**
     * The size refusal passes through so the caller can tell it apart from a network or parse
     * failure, which becomes the fallback.
     */
    private fun <T> call(name: String, fallback: T, block: () -> T): T = try {
        block()
    } catch (e: LimitedFileSizeException) {
        throw e
    } catch (e: Exception) {
        LogTimber.w("signature %s failed: %s", name, e.message)
        fallback
    }

    /**
     * A missing id, mime or title throws and fails the whole call; a missing default counts as
     * false.
     */
    private fun content(json: JSONObject) = SignatureContent(
        SignatureServerId(json.getString("id")), SignatureMimeData(json.getString("mime")), json.getString("title"), json.optBoolean("default")
    )

    override fun syncItems(): Boolean = call("sync", false) {
        val array = api.getArray("signatures")
        // All entries are parsed before the repository is called, so one bad entry leaves the
        // local signatures untouched.
        factory.signatureRepository.syncItems((0 until array.length()).map { content(array.getJSONObject(it)) })
    }

    override fun refreshItem(serverId: SignatureServerId): Boolean = call("refresh", false) {
        factory.signatureRepository.updateOrInsertSignature(content(api.getObject("signatures/${serverId.id}")))
    }

    @Throws(LimitedFileSizeException::class)
    override fun addItem(title: String, content: SignatureContentData): SignatureServerId? = call("add", null) {
        val body = JSONObject().put("title", title).put("mime", mime(content))
        SignatureServerId(api.postObject("signatures", body).getString("id"))
    }

    @Throws(LimitedFileSizeException::class)
    override fun updateItem(serverId: SignatureServerId, title: String, content: SignatureContentData): Boolean = call("update", false) {
        val body = JSONObject().put("title", title).put("mime", mime(content))
        // True means only that the request did not throw.
        api.put("signatures/${serverId.id}", body); true
    }

    override fun updateTitleItem(serverId: SignatureServerId, title: String): Boolean =
        call("rename", false) { api.put("signatures/${serverId.id}", JSONObject().put("title", title)); true }

    override fun deleteItem(serverId: SignatureServerId): Boolean = call("delete", false) { api.delete("signatures/${serverId.id}"); true }

    override fun changeDefaultSignature(signatureServerId: SignatureServerId, isDefault: Boolean): Boolean =
        call("default", false) { api.put("signatures/${signatureServerId.id}/default", JSONObject().put("default", isDefault)); true }

    /** The signature as a multipart/related MIME message; over LIMIT_FILE_SIZE it is refused. */
    @Throws(LimitedFileSizeException::class)
    private fun mime(content: SignatureContentData): String {
        val encoder = Base64.getMimeEncoder()
        // Every image is read whole into memory before the size check. A URI the resolver cannot
        // open makes the call fail with its fallback.
        val images = content.imageFiles.map { it to context.contentResolver.openInputStream(it.uri)!!.use { input -> input.readBytes() } }
        // The HTML counts in characters and the images in bytes. For example, 1,000 characters and
        // two images of 50,000 bytes give 101,000, which is checked against the limit before any
        // text is built.
        val size = content.html.length.toLong() + images.sumOf { it.second.size.toLong() }
        if (size > LimitedFileSizeException.LIMIT_FILE_SIZE) throw LimitedFileSizeException(size)
        return buildString {
            // The boundary contains a hyphen, which the Base64 alphabet lacks, so no encoded body
            // can contain a boundary line.
            append("MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"$BOUNDARY\"\r\n\r\n")
            append("--$BOUNDARY\r\nContent-Type: text/html; charset=utf-8\r\nContent-Transfer-Encoding: base64\r\n\r\n")
            // toByteArray encodes UTF-8, which matches the charset header. The MIME encoder breaks
            // lines at 76 characters with CRLF.
            append(encoder.encodeToString(content.html.toByteArray())).append("\r\n")
            images.forEach { (image, bytes) ->
                val type = context.contentResolver.getType(image.uri) ?: "application/octet-stream"
                // The Content-ID lets the HTML refer to this image through a cid: reference.
                append("--$BOUNDARY\r\nContent-Type: $type; name=\"${image.fileName}\"\r\nContent-ID: <${image.contentId}>\r\n")
                append("Content-Disposition: inline; filename=\"${image.fileName}\"\r\nContent-Transfer-Encoding: base64\r\n\r\n")
                append(encoder.encodeToString(bytes)).append("\r\n")
            }
            append("--$BOUNDARY--\r\n")
        }
    }

    private companion object {
        const val BOUNDARY = "signature-part"
    }
}

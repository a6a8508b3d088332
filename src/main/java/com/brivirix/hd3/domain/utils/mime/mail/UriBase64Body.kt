/*
 * Streams a Uri's content, opened through FileManager, as a base64-encoded mail body; each
 * instance can write only once.
 */
package com.brivirix.hd3.domain.utils.mime.mail

import android.net.Uri
import android.util.Base64
import android.util.Base64OutputStream
import com.brivirix.hd3.domain.manager.FileManager
import org.apache.commons.io.IOUtils
import java.io.InputStream
import java.io.OutputStream

internal class UriBase64Body(
    private val fileManager: FileManager,
    private val uri: Uri,
) : Body {

    private var mAlreadyWritten = false

    override fun getInputStream(): InputStream? = fileManager.openInputStream(uri)

    override fun writeTo(out: OutputStream?) {
        check(!mAlreadyWritten) { "Base64Body can only be written once" }
        // Set before the input is opened, so even a failed write uses up the one allowed write.
        mAlreadyWritten = true
        fileManager.openInputStream(uri).use { input ->
            val b64out = Base64OutputStream(out, Base64.DEFAULT or Base64.NO_CLOSE)
            // Closing b64out flushes the final base64 block; NO_CLOSE leaves out open.
            b64out.use { IOUtils.copyLarge(input, it) }
        }
    }

    override fun getEncoding(): String = "base64"
}

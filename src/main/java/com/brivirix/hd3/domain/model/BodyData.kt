/*
 * Wraps a body payload as a byte array, plain text or text stream, and exposes the same length,
 * emptiness, stream and string views for each. Every variant yields its content through a fresh
 * BufferedInputStream, and a null text payload behaves as empty. The stream variant decodes its
 * text as Base64 when bodyType is "4", and its string view reads back through that stream.
 */
package com.brivirix.hd3.domain.model

import android.util.Base64
import android.util.Base64InputStream
import com.brivirix.hd3.LogTimber
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.apache.commons.io.IOUtils

sealed class BodyData(val bodyType: String) {
    abstract val length: Int

    class ByteArrayData(val data: ByteArray, bodyType: String) : BodyData(bodyType) {
        /**
         * Counts bytes, while the text variants below count characters, so equal content can
         * report different lengths.
         */
        override val length = data.size

        override fun isNotEmpty(): Boolean {
            return data.isNotEmpty()
        }

        override fun getBodyStream(): BufferedInputStream {
            return BufferedInputStream(data.inputStream())
        }

        override fun toBodyData(): String {
            return String(data, Charsets.UTF_8)
        }
    }

    class NormalData(val bodyData: String?, bodyType: String) : BodyData(bodyType) {
        override val length = bodyData?.length ?: 0

        override fun isNotEmpty(): Boolean {
            return bodyData != null && (bodyData.length > 0)
        }

        override fun getBodyStream(): BufferedInputStream {
            return BufferedInputStream((bodyData?.toByteArray() ?: ByteArray(0)).inputStream())
        }

        override fun toBodyData(): String {
            return bodyData ?: ""
        }
    }

    class StreamData(val bodyData: String?, bodyType: String) : BodyData(bodyType) {
        override val length = bodyData?.length ?: 0

        override fun isNotEmpty(): Boolean {
            return bodyData != null && (bodyData.length > 0)
        }

        override fun getBodyStream(): BufferedInputStream {
            // The whole decoded payload is read into memory before it is wrapped, so the returned
            // stream never touches the Base64 decoder.
            if (this.bodyType == "4") {
                val stream = (bodyData?.toByteArray() ?: ByteArray(0)).inputStream()
                // base64 data 변환.
                val decodeStream = Base64InputStream(stream, Base64.DEFAULT)
                val bytes = decodeStream.readBytes()
                return BufferedInputStream(bytes.inputStream())
            }

            return BufferedInputStream((bodyData?.toByteArray() ?: ByteArray(0)).inputStream())
        }

        override fun toBodyData(): String {
            try {
                val contentStream = getBodyStream()
                val out = ByteArrayOutputStream(4096)
                IOUtils.copy(contentStream, out)
                out.flush()
                // Converts with the platform default charset, unlike ByteArrayData, which always
                // decodes UTF-8.
                return out.toString()
            } catch (e: Exception) {
                LogTimber.wtf(e, "toBodyData")
            }
            // Any read or decode exception is logged and yields an empty string, the same result
            // as an empty body.
            return ""
        }
    }

    abstract fun toBodyData(): String

    abstract fun isNotEmpty(): Boolean

    abstract fun getBodyStream(): BufferedInputStream
}

/*
 * A request body that hands its type, length and bytes to another body. As the bytes are written,
 * it counts them and reports the running total, along with the content length, to a callback.
 */
package com.brivirix.hd3.domain.model

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class ProgressRequestBody(
    private val delegate: RequestBody,
    private val callback: FileUploadProgressCallback
) : RequestBody() {

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    override fun contentLength(): Long {
        return delegate.contentLength()
    }

    override fun writeTo(sink: BufferedSink) {
        // The buffer above the counting sink passes the delegate's writes down in chunks, so
        // progress is reported once per chunk. The flush pushes out the last chunk and its final
        // report.
        val countingSink = CountingSink(sink).buffer()
        delegate.writeTo(countingSink)
        countingSink.flush()
    }

    private inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {
        /**
         * This can be -1 when the delegate does not know its length.
         */
        val total = contentLength()
        var uploaded = 0L

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            uploaded += byteCount
            callback.onProgress(uploaded, total)
        }
    }
}

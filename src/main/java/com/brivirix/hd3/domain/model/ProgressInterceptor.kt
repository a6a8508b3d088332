/*
 * An OkHttp interceptor for upload progress. When a request is tagged with a
 * FileUploadProgressCallback, its body is swapped for a ProgressRequestBody so that bytes sent are
 * reported to that callback. Requests without the tag pass through unchanged.
 */
package com.brivirix.hd3.domain.model

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ProgressInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val fileUploadProgressCallback = request.tag(FileUploadProgressCallback::class.java)
        return if (fileUploadProgressCallback != null) {
            val progressRequest = wrapRequest(request, fileUploadProgressCallback)
            chain.proceed(progressRequest)
        } else {
            chain.proceed(request)
        }
    }

    private fun wrapRequest(
        request: Request,
        fileUploadProgressCallback: FileUploadProgressCallback
    ): Request {
        // A tagged request must have a body, because body!! throws otherwise. The rebuilt request
        // is always sent as a POST.
        return request.newBuilder()
            .post(ProgressRequestBody(request.body!!, fileUploadProgressCallback))
            .build()
    }
}

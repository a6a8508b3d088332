/*
 * Reports upload progress in bytes, success with a possibly null ChatRemoteFile, or failure as an
 * NFALException.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.exception.NFALException
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile

interface FileUploadProgressCallback {
    fun onProgress(bytesUploaded: Long, totalBytes: Long)
    fun onSuccess(uploadedFile: ChatRemoteFile?)
    fun onError(error: NFALException)
}

/*
 * Wraps a single file_seq string for a viewer request.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class FileViewerRequest(val file_seq: String)

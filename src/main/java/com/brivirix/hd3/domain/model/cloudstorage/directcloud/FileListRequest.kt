package com.brivirix.hd3.domain.model.cloudstorage.directcloud

/**
 * 파일 목록 요청.
 */
data class FileListRequest(val node: String?, val sort: String? = null, val limit: Int? = 1000, val offset: Int? = null)

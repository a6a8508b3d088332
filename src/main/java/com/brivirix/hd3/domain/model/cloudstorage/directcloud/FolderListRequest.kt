package com.brivirix.hd3.domain.model.cloudstorage.directcloud

/**
 * 폴더 목록을 요청.
 */
data class FolderListRequest(val node: String?)

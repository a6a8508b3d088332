/*
 * Pairs a file ID and name: toString joins them with a hyphen and parseThumbnailFileData splits
 * them back.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

import kotlin.jvm.JvmStatic

/**
 * 파일 ID와 파일 이름을 "-"로 연결해 표현하는 썸네일 파일 정보
 */
data class ThumbnailFileData(val fileId: String,
                             val fileName: String) {

    override fun toString() = "$fileId-$fileName"

    companion object {
        @JvmStatic
        fun parseThumbnailFileData(fileName: String): ThumbnailFileData {
            // Limit 2 splits only at the first hyphen, so "7-a-b" gives ID "7" and name "a-b".
            val splitName = fileName.split("-", limit = 2)

            return if (splitName.size == 2) {
                ThumbnailFileData(splitName[0], splitName[1])
            } else {
                // With no hyphen, the whole input becomes the name.
                ThumbnailFileData("", fileName)
            }
        }
    }
}

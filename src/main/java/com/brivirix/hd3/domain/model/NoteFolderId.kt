/*
 * Wraps a folder id string and converts it to and from a PackedString holding "id" and a fixed
 * "kind" entry; create returns null for null or empty input or when either key is missing.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.utils.PackedString

/**
 * 메모가 저장될 폴더를 지칭한다.
 */
data class NoteFolderId(val id: String) {
    fun toPacked(): String {
        return PackedString.Builder().apply {
            put("id", id)
            put("kind", "5")
        }.toString()
    }

    companion object {
        const val name = "Notes"

        @JvmStatic
        fun create(packedStr: String?): NoteFolderId? {
            if (packedStr.isNullOrEmpty()) {
                return null
            }

            val ps = PackedString(packedStr)
            val id = ps["id"] ?: return null
            // Only the presence of "kind" is checked; its value is not compared with the one
            // toPacked writes.
            ps["kind"] ?: return null

            return NoteFolderId(id)
        }
    }
}

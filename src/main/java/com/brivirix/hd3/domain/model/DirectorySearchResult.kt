/*
 * Wraps a directory search outcome as a serializable value: either a success carrying contacts or
 * a failure carrying an error message and code. The companion factories build each form, and
 * toJson encodes the instance with the shared jsonWithOption configuration.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Directory Search Result
 */
@Serializable
data class DirectorySearchResult(
    val success: Boolean,
    val contacts: List<DirectorySearchContact>,
    val count: Int,
    val error: String?,
    @SerialName("error_code")
    val errorCode: String?
) {
    companion object {
        /**
         * 성공 결과 생성
         */
        fun success(contacts: List<DirectorySearchContact>): DirectorySearchResult {
            // count is taken from contacts.size, so a list of three contacts gives count 3.
            return DirectorySearchResult(
                success = true,
                contacts = contacts,
                count = contacts.size,
                error = null,
                errorCode = null
            )
        }

        /**
         * 에러 결과 생성
         */
        fun error(errorMessage: String, errorCode: String): DirectorySearchResult {
            // Failures always carry an empty contact list and count 0.
            return DirectorySearchResult(
                success = false,
                contacts = emptyList(),
                count = 0,
                error = errorMessage,
                errorCode = errorCode
            )
        }
    }

    /**
     * JSON 문자열로 변환
     */
    fun toJson(): String {
        val json = jsonWithOption
        return json.encodeToString(this)
    }
}

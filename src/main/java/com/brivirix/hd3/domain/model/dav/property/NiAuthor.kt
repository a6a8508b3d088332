/*
 * Converts an author's name and email to and from a JSONObject, where fromJson reads the same keys
 * that toJson writes and returns null for null input.
 */
package com.brivirix.hd3.domain.model.dav.property

import org.json.JSONObject

/**
 * 이 클래스는 author 포멧에 대해서 정의한다.
 * [name] : 이름
 * [email] : 이메일
 */
data class NiAuthor(
    val name: String?,
    val email: String
) {

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("name", name)
            put("email", email)
        }
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject?): NiAuthor? {
            if (json == null) {
                return null
            }

            val name = json.optString("name", null)
            // A missing email becomes an empty string, while a missing name stays null.
            val email = json.optString("email", "")

            return NiAuthor(name, email)
        }
    }
}

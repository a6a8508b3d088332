/*
 * Holds a user's identity and derives one display photo from two optional sources.
 */
package com.brivirix.hd3.domain.model.nfal

data class NFALUserInfo(val id: String,
                        val email: String,
                        val displayName: String?,
                        val avatarUrl: String?,
                        val suggestion: String?) {
    val photo: String?

    init {
        // A blank avatar such as " " counts as missing, so suggestion is used, even when it is
        // null.
        photo = if (avatarUrl.isNullOrBlank()) suggestion else avatarUrl
    }

    fun hasAvatar(): Boolean {
        return !avatarUrl.isNullOrBlank()
    }
}

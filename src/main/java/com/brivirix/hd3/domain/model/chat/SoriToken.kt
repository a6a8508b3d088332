/*
 * Pairs an access token and user id with an inclusive validity range.
 */
package com.brivirix.hd3.domain.model.chat

import android.util.Range

data class SoriToken(
    val accessToken: String,
    val userId: String,
    val validRange: Range<Long>
) {
    fun isValid(current: Long): Boolean {
        return validRange.contains(current)
    }
}

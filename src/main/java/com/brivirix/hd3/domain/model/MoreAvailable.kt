/*
 * Paging result with a more flag, a nullable page token and a total count that defaults to zero.
 */
package com.brivirix.hd3.domain.model

data class MoreAvailable(
    val moreAvailable: Boolean,
    val pageToken: String?,
    val totalCount: Int = 0
)

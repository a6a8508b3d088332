/*
 * Flag values for one message id; flagRead and flagFavorites default to null.
 */
package com.brivirix.hd3.domain.model

data class UpdateMailFlags (
        val flagRead: Boolean? = null,
        val flagFavorites: Int? = null,
        val flags: Int,
        val messageId: Long
)

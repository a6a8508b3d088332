package com.brivirix.hd3.domain.model.virtual

/**
 * A virtual model that represents a message info.
 */
data class MessageInfo(
    val read: Boolean = false,
    val starred: Boolean = false,
    val sender: String? = null,
    val senderEmail: String? = null,
    val priority: Int = 0,
    val toList: String? = null,
    val ccList: String? = null,
    val bccList: String? = null,
    val displayTo: String? = null,
    val fromList: String? = null
)

/*
 * Carries settings for creating a link to one target; expiration_date and password default to
 * empty, and only expiration_date accepts null.
 */
package com.brivirix.hd3.api.dcloud.model

data class CreateLinkParameters(
        val target_type: String,
        val target_seq: Long,
        val view_option: String,
        val expiration_date: String? = "", // optional
        val flag_readable: String,
        val flag_writable: String,
        val limit_count: Int,
        val password: String = "" // optional
)

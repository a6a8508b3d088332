/*
 * Gathers link-creation settings; only expiration_date, also nullable, and password have defaults,
 * both empty strings.
 */
package com.brivirix.hd3.api.dcloud.model

data class CreateLinkParameters(
    val target_type: String,
    val target_seq: Int,
    val view_option: String,
    val expiration_date: String? = "",
    val flag_readable: String,
    val flag_writable: String,
    val limit_count: Int,
    val password: String = ""
)

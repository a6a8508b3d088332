/*
 * Pairs an email and optional name with photo details and a search-result source; toFormatAddress
 * formats name and email through Address.toString.
 */
package com.brivirix.hd3.domain.model

import android.net.Uri
import com.brivirix.hd3.domain.entity.values.Address

data class EmailAddressWithPhoto(
    val name: String?,
    val email: String,
    val photoUri: Uri?,
    val source: SearchResultOrder,
    val externalUrl: Boolean = false,
    val personalContactPhoto: PersonalContactPhoto? = null,
    val photoHashKey: String? = null
) {
    fun toFormatAddress(): String = Address(name, email).toString()
}

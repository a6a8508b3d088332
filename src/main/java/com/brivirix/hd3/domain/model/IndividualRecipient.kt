/*
 * Pairs a list of addresses with the recipient type they share.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.utils.mime.mail.Address

data class IndividualRecipient(
    val addressList: List<Address>,
    val type: RecipientType
)

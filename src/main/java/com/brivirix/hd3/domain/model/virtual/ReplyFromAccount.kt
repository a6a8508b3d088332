package com.brivirix.hd3.domain.model.virtual

import android.net.Uri

/**
 * An identity a reply can be sent from: the account, the address and name it sends as, and its
 * reply-to address. isDefault marks the account's own address; isCustomFrom an address the user
 * added.
 */
data class ReplyFromAccount(
    val account: Account,
    val accountUri: Uri,
    val address: String,
    val name: String?,
    val replyTo: String,
    val isDefault: Boolean,
    val isCustomFrom: Boolean
)

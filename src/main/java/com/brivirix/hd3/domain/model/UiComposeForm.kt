/*
 * Holds a snapshot of the compose screen's inputs, with recipients kept as nullable Address lists.
 * The toAddresses, ccAddresses and bccAddresses getters turn those lists into plain strings
 * through the shared companion helper.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.Attachment

data class UiComposeForm(
    val composeType: ComposeType,
    val account: Account,
    val to: List<Address>?,
    val cc: List<Address>?,
    val bcc: List<Address>?,
    val subject: String?,
    val bodyHash: Int,
    val linkShareHtml: String?,
    val attachments: List<Attachment> = listOf(),
    val isDeliveryChecked: Boolean,
    val isReadReceiptChecked: Boolean,
    val isSecuritySignChecked: Boolean,
    val isSecurityEncryptChecked: Boolean,
    val isIRMChecked: Boolean,
    val irmTemplate: IRMTemplate?,
    val priority: String?,
    val replyTo: String?,
    val sensitivity: Int = 0,
    val scheduleSendTime: Long = 0,
    val signatureKey: Long = -1,
    val sendMailAs: SendMailAs? = null
) {

    /**
     * Recomputed on every access rather than stored, so it always follows the current to list; a
     * null list yields an empty result.
     */
    val toAddresses: List<String>
        get() = getAddressesFromList(to)

    val ccAddresses: List<String>
        get() = getAddressesFromList(cc)

    val bccAddresses: List<String>
        get() = getAddressesFromList(bcc)

    companion object {
        // Turns each Address into text with toString, keeping order and duplicates; null and empty
        // input both give an empty list.
        fun getAddressesFromList(addresses: List<Address>?): List<String> {
            if (addresses.isNullOrEmpty()) {
                return listOf()
            }

            return addresses.map { it.toString() }
        }
    }
}

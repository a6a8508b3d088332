/*
 * Maps account protocol codes to protocol strings and back, and to account manager type strings
 * derived from packageName. getProtocolString and getProtocolType are inverses over EAS, PERSONAL,
 * EWS and GMAIL. Any other input throws what NPDebug.shouldNotBeHere() returns, including
 * PROTOCOL_TYPE_LOCAL and the smtp, pop3 and onDevice strings.
 */
package com.brivirix.hd3.domain.entity.consts

import com.brivirix.hd3.domain.packageName
import com.brivirix.hd3.domain.debug.NPDebug

import kotlin.jvm.JvmStatic

object AccountProtocolType {
    const val PROTOCOL_TYPE_EAS = 0
    const val PROTOCOL_TYPE_PERSONAL = 1
    const val PROTOCOL_TYPE_EWS = 2
    const val PROTOCOL_TYPE_GMAIL = 3
    /**
     * Code 4 is not defined here, and 5 has no mapping in getProtocolString or getProtocolType.
     */
    const val PROTOCOL_TYPE_LOCAL = 5
    const val EXCHANGE_PROTOCOL = "eas"
    const val IMAP_PROTOCOL = "imap"
    const val SMTP_PROTOCOL = "smtp"
    const val POP3_PROTOCOL = "pop3"
    const val EWS_PROTOCOL = "ews"
    const val GMAIL_PROTOCOL = "gmail"
    const val ON_DEVICE_PROTOCOL = "onDevice"

    fun getProtocolString(type: Int): String {
        return when (type) {
            PROTOCOL_TYPE_EAS -> EXCHANGE_PROTOCOL
            PROTOCOL_TYPE_PERSONAL -> IMAP_PROTOCOL
            PROTOCOL_TYPE_EWS -> EWS_PROTOCOL
            PROTOCOL_TYPE_GMAIL -> GMAIL_PROTOCOL
            else -> throw NPDebug.shouldNotBeHere()
        }
    }

    fun getProtocolType(type: String): Int {
        return when (type) {
            EXCHANGE_PROTOCOL -> PROTOCOL_TYPE_EAS
            IMAP_PROTOCOL -> PROTOCOL_TYPE_PERSONAL
            EWS_PROTOCOL -> PROTOCOL_TYPE_EWS
            GMAIL_PROTOCOL -> PROTOCOL_TYPE_GMAIL
            else -> throw NPDebug.shouldNotBeHere()
        }
    }

    /**
     * Only PERSONAL maps to the IMAP type. EAS, EWS and GMAIL share the Exchange type, and any
     * other code throws.
     */
    fun getType(protocolType: Int): String {
        return when (protocolType) {
            PROTOCOL_TYPE_EAS, PROTOCOL_TYPE_EWS, PROTOCOL_TYPE_GMAIL -> getExchangeAccountManagerType()
            PROTOCOL_TYPE_PERSONAL -> getImapAccountManagerType()
            else -> throw NPDebug.shouldNotBeHere()
        }
    }

    @JvmStatic
    fun getAccountManagerType(type: Int): String {
        // Unlike getType, this never throws: any code other than PERSONAL, such as
        // PROTOCOL_TYPE_LOCAL (5), gets the Exchange type.
        return if (type == PROTOCOL_TYPE_PERSONAL) getImapAccountManagerType() else getExchangeAccountManagerType()
    }

    @JvmStatic
    fun getExchangeAccountManagerType(): String {
        return packageName
    }

    @JvmStatic
    fun getImapAccountManagerType(): String {
        // If packageName were a.b, this gives a.b.mail, so the IMAP and Exchange types always
        // differ.
        return getExchangeAccountManagerType() + ".mail"
    }
}

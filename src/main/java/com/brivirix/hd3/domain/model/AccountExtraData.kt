/*
 * Converts account profile fields to and from one packed string through PackedString. It also
 * builds instances either from a KolonLoginData login result or from just a classify timestamp.
 * decode and encode use the same seven keys, so a value written by encode can be read back by
 * decode.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.model.kolon.KolonLoginData
import com.brivirix.hd3.utils.PackedString

data class AccountExtraData(
    var displayName: String? = null,
    var title: String? = null,
    var companyName: String? = null,
    var department: String? = null,
    var personaId: String? = null,
    var mailboxUsage: MailboxUsage? = null,
    var lastClassifyUpdated: Long? = null
) {
    companion object {

        @JvmStatic
        fun decode(extraData: String?): AccountExtraData {
            val packedString = PackedString(extraData)
            val accountExtraData = AccountExtraData()
            accountExtraData.displayName = packedString.get("displayName")
            accountExtraData.title = packedString.get("title")
            accountExtraData.department = packedString.get("department")
            accountExtraData.companyName = packedString.get("companyName")
            accountExtraData.personaId = packedString.get("personaId")
            packedString.get("lastClassifyUpdated").let {
                // An empty or missing timestamp becomes null, and anything else goes through
                // toLong. So "42" gives 42L, and a non-numeric value throws NumberFormatException.
                accountExtraData.lastClassifyUpdated = if (it.isNullOrEmpty()) {
                    null
                } else {
                    it.toLong()
                }
            }
            accountExtraData.mailboxUsage = MailboxUsage.decode(packedString.get("mailboxUsage"))
            return accountExtraData
        }

        @JvmStatic
        fun encode(accountExtraData: AccountExtraData?): String {
            // A null object encodes to an empty string, not to a packed string with empty keys.
            if (accountExtraData == null) return ""
            val builder = PackedString.Builder()
            // Null fields are written as empty strings, so every key appears in the output. A
            // lastClassifyUpdated written as empty reads back as null in decode.
            builder.put("displayName", accountExtraData.displayName ?: "")
            builder.put("title", accountExtraData.title ?: "")
            builder.put("department", accountExtraData.department ?: "")
            builder.put("companyName", accountExtraData.companyName ?: "")
            builder.put("personaId", accountExtraData.personaId ?: "")
            builder.put("mailboxUsage", accountExtraData.mailboxUsage?.toEncode() ?: "")
            builder.put("lastClassifyUpdated", accountExtraData.lastClassifyUpdated?.toString() ?: "")
            return builder.toString()
        }

        @JvmStatic
        fun create(loginToken: KolonLoginData, mailboxUsage: MailboxUsage?): AccountExtraData {
            val accountExtraData = AccountExtraData()
            accountExtraData.companyName = loginToken.companyName
            accountExtraData.department = loginToken.deptName
            accountExtraData.displayName = loginToken.userName
            accountExtraData.title = loginToken.titleName
            // The login data supplies no persona or classify time, so these are set explicitly to
            // empty and null.
            accountExtraData.personaId = ""
            accountExtraData.mailboxUsage = mailboxUsage
            accountExtraData.lastClassifyUpdated = null
            return accountExtraData
        }

        @JvmStatic
        fun create(lastClassifyUpdated: Long): AccountExtraData {
            val accountExtraData = AccountExtraData()
            accountExtraData.lastClassifyUpdated = lastClassifyUpdated
            return accountExtraData
        }
    }
}

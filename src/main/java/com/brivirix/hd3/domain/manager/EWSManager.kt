/*
 * Declares what an implementation must supply for EWS work: forwarding a meeting with a body, a
 * body type and a map of forwardees, reading an email address from an X509 certificate, fetching
 * one message by its EWS id, an Int for connected EAS folders, and updating account extras for a
 * version.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.OriginalMessageInfo
import com.brivirix.hd3.domain.restriction.ICompliance
import java.security.cert.X509Certificate

interface EWSManager {
    fun sendMeetingForward(
        account: AccountEntity,
        commandAlarm: CommandAlarm,
        referenceInfo: OriginalMessageInfo,
        v16Body: String,
        v16BodyType: String,
        v16Forwardees: HashMap<String, String>
    ): Int

    fun parseEmailAddressFromCert(cert: X509Certificate): String

    /**
     * The result is nullable, so callers must handle the case where no message comes back.
     */
    fun fetchMessage(searchMailbox: MailboxEntity, ewsId: String): MessageEntity?

    fun connectedEasFolders(account: AccountEntity): Int

    fun updateAccountExtraIfNeed(account: AccountEntity, version: Double, hostAuth: HostAuthEntity, compliance: ICompliance?): Boolean
}

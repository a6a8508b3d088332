/*
 * Runs one-off Exchange Web Services work for an account through the engine's job operation. Every
 * EWS call goes through run, which wraps the block in an EWSJobOperation and turns an
 * EWSCommonException into its status code. Forwarding binds the referenced item and sends a
 * forward. Fetching binds one item, converts it to EAS application data, builds a stored message
 * through the search-message repository and saves it. Certificate parsing, counting synced folders
 * and keeping the protocol version use only local data.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.job.EmailAdapterHelper
import com.brivirix.hd3.api.base.job.SearchMessageRepository
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.ews.command.EWSCommandBase
import com.brivirix.hd3.api.ews.converter.toeas.EwsToEasEmailSyncData
import com.brivirix.hd3.api.ews.exception.EWSCommonException
import com.brivirix.hd3.api.ews.job.EWSJobOperation
import com.brivirix.hd3.api.ews.ops.EWSOperations
import com.brivirix.hd3.api.ews.task.EWSTask
import com.brivirix.hd3.api.ews.task.EWSTaskDownSyncFolderItems
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.manager.EWSManager
import com.brivirix.hd3.domain.model.EASVersion
import com.brivirix.hd3.domain.model.OriginalMessageInfo
import com.brivirix.hd3.domain.restriction.ICompliance
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType
import microsoft.exchange.webservices.data.core.service.item.Appointment
import microsoft.exchange.webservices.data.core.service.item.EmailMessage
import microsoft.exchange.webservices.data.core.service.item.Item
import microsoft.exchange.webservices.data.property.complex.ItemId
import microsoft.exchange.webservices.data.property.complex.MessageBody
import java.security.cert.X509Certificate
import java.util.Locale

/**
 * EWS work outside a folder's sync: forwarding a meeting, fetching one message into the search
 * folder, and keeping an account's protocol version.
 */
class EWSManagerImpl(private val context: Context, private val factory: DomainFactory) : EWSManager {

    /** Runs [work] on the account's service; 0, or the status of the failure that ended it. */
    private fun run(account: AccountEntity, alarm: CommandAlarm, command: EWSCommandBase.EWSCommand, work: EWSTask.() -> Unit): Int = try {
        // The operation calls the lambda with the task it built, and work runs with that task as
        // receiver, so it can use service directly. Whatever the run returns is passed through,
        // and only an EWSCommonException is turned into a status; other exceptions reach the
        // caller.
        EWSJobOperation(context, EWSOperations(context, account, alarm, factory), factory, command) { task, _ -> task.work() }.run(account, null)
    } catch (e: EWSCommonException) {
        e.statusCode
    }

    /**
     * Forwards the meeting (or the message) the reference names to the forwardees (address to
     * name), the given text before it, a copy kept in Sent Items.
     */
    override fun sendMeetingForward(
        account: AccountEntity, commandAlarm: CommandAlarm, referenceInfo: OriginalMessageInfo,
        v16Body: String, v16BodyType: String, v16Forwardees: HashMap<String, String>,
    ): Int = run(account, commandAlarm, EWSCommandBase.EWSCommand.UP_SYNC_FOLDER_ITEMS) {
        // Only appointments and e-mail messages can make a forward; any other item type throws
        // IllegalArgumentException.
        val forward = when (val item = Item.bind(service, ItemId(referenceInfo.itemId))) {
            is Appointment -> item.createForward()
            is EmailMessage -> item.createForward()
            else -> throw IllegalArgumentException("${referenceInfo.itemId} can't be forwarded")
        }
        // The map is address to name while add takes the name first, hence the swapped order.
        v16Forwardees.forEach { (address, name) -> forward.toRecipients.add(name, address) }
        // Only the value of BODY_TYPE_HTML selects an HTML prefix; any other type string sends the
        // prefix as plain text.
        forward.bodyPrefix = MessageBody(if (v16BodyType == BODY_TYPE_HTML) BodyType.HTML else BodyType.Text, v16Body)
        // Nothing is sent before this last call, so the recipients and the prefix must be set
        // first.
        forward.sendAndSaveCopy()
    }

    /** The address a certificate is for: its first e-mail alternative name, else its subject's e-mail. */
    override fun parseEmailAddressFromCert(cert: X509Certificate): String =
        cert.subjectAlternativeNames?.firstOrNull { it[0] == RFC822_NAME }?.get(1)?.toString()
            ?: cert.subjectX500Principal.getName("RFC1779", mapOf(EMAIL_OID to "EMAILADDRESS")).split(",")
                .map { it.trim() }.firstOrNull { it.uppercase(Locale.ROOT).startsWith("EMAILADDRESS=") }?.substringAfter("=")
            ?: ""

    /** Fetches one message (GetItem) and stores it in the search folder it was found for. */
    override fun fetchMessage(searchMailbox: MailboxEntity, ewsId: String): MessageEntity? {
        // The account comes from the search mailbox's accountKey; an unknown account returns null
        // without any EWS call.
        val account = factory.accountRepository.getAccount(searchMailbox.accountKey) ?: return null
        // found is written inside the task and read after run returns, so it stays null when the
        // bind fails or the item is not an EmailMessage.
        var found: EmailMessage? = null
        val status = run(account, CommandAlarm.noAlarm, EWSCommandBase.EWSCommand.FIND_ITEM) {
            found = Item.bind(service, ItemId(ewsId), EWSTaskDownSyncFolderItems.ITEM_PROPERTIES) as? EmailMessage
        }
        // The message is used only when run reported 0; a bound item with a failing status is
        // dropped.
        val message = found?.takeIf { status == 0 } ?: return null
        // The conversion and the helper below both take EAS 14.1.
        val data = EwsToEasEmailSyncData(null, null, null, EASVersion.EAS_14_1).createApplicationDataFrom(message)
        val helper = EmailAdapterHelper(context, factory, null, account, searchMailbox, null, account.emailAddress,
            account.serverType, EASVersion.EAS_14_1.toDouble())
        // The search mailbox is both the target folder and the only entry in the list, and the
        // draft flag is taken from the EWS message.
        val param = SearchMessageRepository.Param(account, ewsId, "2", ClassElement.EMAIL, searchMailbox.serverId, data.mEmail,
            data.mBody, data.mAttachments, null, null, listOf(searchMailbox), 1, true, null, message.isDraft, false, false)
        val entity = SearchMessageRepository(context, factory).createEmailItem(helper, param)
        // The entity is saved under the account before it is returned.
        factory.messageRepository.saveEmail(listOf(entity), account.id)
        return entity
    }

    /** How many of the account's folders have been synced (hold a sync key). */
    override fun connectedEasFolders(account: AccountEntity): Int =
        factory.mailboxRepository.getMailboxReference(account.id, false).count { !it.syncKey.isNullOrEmpty() && it.syncKey != "0" }

    /** Keeps the protocol version the account's server speaks; true when it changed. */
    override fun updateAccountExtraIfNeed(account: AccountEntity, version: Double, hostAuth: HostAuthEntity, compliance: ICompliance?): Boolean {
        // The version is compared as its Double text, so 14.1 becomes "14.1" and 15.0 becomes
        // "15.0"; a stored "15" would differ from 15.0 and be rewritten.
        val protocolVersion = version.toString()
        if (account.protocolVersion == protocolVersion) return false
        LogTimber.tag(TAG, account.id).i("protocol version %s -> %s", account.protocolVersion, protocolVersion)
        account.protocolVersion = protocolVersion
        // The caller's account object is changed in place before saving, so it already carries the
        // new version.
        factory.accountRepository.save(account)
        return true
    }

    companion object {
        private const val TAG = "EWSManager"
        private const val BODY_TYPE_HTML = "2"
        /**
         * The general-name type of an rfc822Name (e-mail) entry in the subjectAlternativeNames
         * lists; index 1 of each list holds the value.
         */
        private const val RFC822_NAME = 1
        /**
         * The PKCS #9 emailAddress attribute, mapped to the keyword EMAILADDRESS so getName writes
         * "EMAILADDRESS=..." rather than the raw OID.
         */
        private const val EMAIL_OID = "1.2.840.113549.1.9.1"
    }
}

/*
 * Reads and writes Signature rows as SignatureProxy objects, and every write goes through save.
 * save refreshes the plain-text snippet and timestamp, then updates the row or inserts it and
 * takes the new row id. Gmail signatures are found by uid prefix among rows flagged
 * FLAGS_GMAIL_SYNC_CREATED. Server signatures are found by server id, with their MIME reduced to
 * HTML by html. Local edits set dirty, while server writes clear it. The default is moved by
 * queries.updateDefault, and getLocalSignature falls back to the pre-defined row.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.schema.Signature
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.SignatureProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.SignatureEntity
import com.brivirix.hd3.domain.model.signature.SignatureContent
import com.brivirix.hd3.domain.model.signature.SignatureImageFile
import com.brivirix.hd3.domain.model.signature.SignatureServerId
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.SignatureFlags
import com.brivirix.hd3.domain.model.virtual.SignatureItem
import com.brivirix.hd3.domain.model.virtual.SignatureUsage
import com.brivirix.hd3.domain.repository.SignatureRepository
import com.brivirix.hd3.domain.utils.HtmlToTextConverter
import com.brivirix.hd3.domain.utils.mime.MimeUtility
import com.brivirix.hd3.domain.utils.mime.mail.Part

/**
 * The signatures in the Signature table: the user's own, the pre-defined one (FLAGS_PRE_DEFINED),
 * those of the vendor's server (kept by their server id, as MIME there and as HTML here) and those
 * of Gmail's send-as addresses (uid "account:send-as address", the address in email). At most one
 * carries the default flag.
 */
class SignatureRepositoryImpl(
    private val database: RendaVanDatabase,
    private val factory: DomainFactory
) : SignatureRepository {
    /**
     * This is a getter, so each call asks the database for its signature queries.
     */
    private val queries get() = database.signatureQueries

    private fun rows(list: List<Signature>) = list.map(SignatureProxy::from)

    private fun find(id: Long) = queries.selectById(id).executeAsOneOrNull()?.let(SignatureProxy::from)

    private fun findByUid(uid: String) = rows(queries.selectByUid(uid).executeAsList()).firstOrNull()

    private fun save(signature: SignatureEntity): Long {
        // Only SignatureProxy instances can be saved; any other SignatureEntity makes this cast
        // throw ClassCastException.
        val proxy = signature as SignatureProxy
        proxy.snippet = snippet(proxy.signatureData)
        proxy.timeStamp = System.currentTimeMillis()
        // A saved proxy is updated in place. A new one is inserted and gets its row id, so saving
        // it again updates that row.
        if (proxy.isSaved) {
            queries.update(proxy.toRow())
        } else {
            // last_insert_rowid() is per connection: read it in the insert's transaction
            proxy.id = queries.transactionWithResult {
                queries.insert(proxy.toRow())
                queries.selectLastInsertedRowId().executeAsOne()
            }
        }
        return proxy.id
    }

    /**
     * The snippet is the HTML as plain text, trimmed, then cut to SNIPPET_LENGTH characters. Null
     * HTML gives a null snippet.
     */
    private fun snippet(html: String?) =
        html?.let { HtmlToTextConverter.convertHtmlToPlainText(it) }?.trim()?.take(SNIPPET_LENGTH)

    override fun getGmailByUid(uid: String): String? = findByUid(uid)?.email

    override fun deleteGmailSignature(accountEmail: String) {
        queries.deleteByIds(gmailSignatures(accountEmail).map { it.id })
    }

    private fun gmailSignatures(accountEmail: String) = rows(queries.selectByFlags(SignatureFlags.FLAGS_GMAIL_SYNC_CREATED.toLong())
        .executeAsList()).filter { it.uid?.startsWith(createGmailUid(accountEmail, "")) == true }

    override fun updateByGmailIfNeed(signatureBody: String, emailAddress: String, displayName: String, sendAsEmail: String) {
        // Does nothing when no row has this uid. It saves only when the body or title differ, so
        // an unchanged sync leaves the timestamp alone.
        val signature = findByUid(createGmailUid(emailAddress, sendAsEmail)) ?: return
        if (signature.signatureData != signatureBody || signature.signatureTitle != displayName) {
            save(signature.apply {
                signatureData = signatureBody
                signatureTitle = displayName
            })
        }
    }

    override fun insertByGmailIfNeed(signatureBody: String, emailAddress: String, displayName: String, sendAsEmail: String): Long {
        val uid = createGmailUid(emailAddress, sendAsEmail)
        // An existing row is updated in place and its id returned, so repeated syncs never add a
        // second row for the same uid.
        findByUid(uid)?.let {
            updateByGmailIfNeed(signatureBody, emailAddress, displayName, sendAsEmail)
            return it.id
        }
        // The email field holds the send-as address, not the account's address.
        return save(SignatureProxy(uid = uid, signatureData = signatureBody, signatureTitle = displayName,
            flags = SignatureFlags.FLAGS_GMAIL_SYNC_CREATED, email = sendAsEmail))
    }

    /**
     * Gives NO_ID when there is neither a default nor a pre-defined signature.
     */
    override fun getLocalSignatureKey(): Long = getLocalSignature()?.id ?: Entity.NO_ID

    /**
     * The vendor's signatures become [signatures]: each is updated by its server id or added, and
     * the synced ones the server no longer has are dropped.
     */
    override fun syncItems(signatures: List<SignatureContent>): Boolean = queries.transactionWithResult {
        // Rows with a server id not in the incoming list are deleted first. Rows with no server
        // id, such as local or Gmail signatures, are never touched. The deletes and writes share
        // one transaction.
        val kept = signatures.map { it.id.id }.toSet()
        queries.deleteByIds(getSignatures().filter { it.signatureServerId != null && it.signatureServerId!!.id !in kept }.map { it.id })
        signatures.forEach { updateOrInsertSignature(it) }
        true
    }

    override fun updateSignatureServerId(signature: SignatureEntity, serverId: SignatureServerId): Boolean =
        update(signature) { signatureServerId = serverId }

    override fun updateSignatureFlags(signature: SignatureEntity, flags: Int): Boolean = update(signature) { this.flags = flags }

    override fun updateSignatureTitle(signature: SignatureEntity, title: String): Boolean = update(signature) { signatureTitle = title }

    /**
     * Reloads the stored row by id, applies the change and saves it. Of the passed entity, only
     * its id is used. Gives false when the row no longer exists.
     */
    private fun update(signature: SignatureEntity, change: SignatureProxy.() -> Unit): Boolean {
        val stored = find(signature.id) ?: return false
        save(stored.apply(change))
        return true
    }

    /** A server signature written by its server id, as HTML; the default one becomes the default. */
    override fun updateOrInsertSignature(content: SignatureContent?): Boolean {
        content ?: return false
        // The first row with this server id is reused. Otherwise a new row is made carrying
        // FLAGS_USER_CREATED.
        val signature = rows(queries.selectByServerId(content.id.id).executeAsList()).firstOrNull()
            ?: SignatureProxy(signatureServerId = content.id, flags = SignatureFlags.FLAGS_USER_CREATED)
        val id = save(signature.apply {
            signatureTitle = content.title
            signatureData = html(content.content.mime)
            // Not dirty, since this content came from the server.
            dirty = false
        })
        // Only a default signature moves the default flag. A non-default one never clears it.
        if (content.default) queries.updateDefault(id)
        return true
    }

    /** The HTML (else the text) part of a signature's MIME form. */
    private fun html(mime: String): String {
        // The MIME text is parsed with the factory, and collectParts gathers its viewable parts.
        // The first text/html part wins, else the first viewable part. With no part, the result is
        // an empty string.
        val message = factory.createMimeMessage(mime.byteInputStream())
        val viewables = ArrayList<Part>()
        MimeUtility.collectParts(message, viewables, ArrayList())
        val part = viewables.firstOrNull { it.isMimeType("text/html") } ?: viewables.firstOrNull()
        return part?.let { MimeUtility.getTextFromPart(it) }.orEmpty()
    }

    override fun createGmailUid(accountEmail: String, emailAddress: String): String = "$accountEmail:$emailAddress"

    /** A list the caller may change (the send-as sync removes the ones it finds). */
    override fun retrieveGmailSignature(account: AccountEntity): List<SignatureEntity> =
        gmailSignatures(account.emailAddress.orEmpty()).toMutableList()

    override fun deleteSignature(localSignatures: List<SignatureEntity>) {
        queries.deleteByIds(localSignatures.map { it.id })
    }

    /** The pre-defined signature with [signatureBody], added when there is none with it. */
    override fun getOrCreateDefaultSignature(signatureBody: String): Long =
        rows(queries.selectByFlags(SignatureFlags.FLAGS_PRE_DEFINED.toLong()).executeAsList())
            .firstOrNull { it.signatureData == signatureBody }?.id
            ?: save(SignatureProxy(signatureData = signatureBody, flags = SignatureFlags.FLAGS_PRE_DEFINED))

    override fun updateDefaultSignature(signatureBody: String) {
        // Rewrites the first pre-defined row, or creates one when there is none.
        val local = rows(queries.selectByFlags(SignatureFlags.FLAGS_PRE_DEFINED.toLong()).executeAsList()).firstOrNull()
        if (local == null) getOrCreateDefaultSignature(signatureBody) else save(local.apply { signatureData = signatureBody })
    }

    override fun restoreSignatureWithId(id: Long): SignatureEntity? = find(id)

    override fun getSignatureItems(): List<SignatureItem> = getSignatures().map(::item)

    private fun item(it: SignatureEntity) =
        SignatureItem(it.id, it.uid.orEmpty(), it.flags, it.signatureTitle.orEmpty(), it.snippet.orEmpty(), it.defaultFlag)

    /** The account's signature for new mail and for replies and forwards, where it has one. */
    override fun getSignatures(account: Account): Map<SignatureUsage, SignatureItem> = buildMap {
        // A usage has no entry when its key finds no row, including a key of zero or NO_ID.
        find(account.signatureKey)?.let { put(SignatureUsage.New, item(it)) }
        find(account.replySignatureKey)?.let { put(SignatureUsage.ReplyOrForward, item(it)) }
    }

    override fun deleteSignature(signatureKey: Long) {
        queries.deleteByIds(listOf(signatureKey))
    }

    override fun updateSignatureTitle(signatureKey: Long, title: String) {
        // Local edits set dirty, unlike server writes in updateOrInsertSignature, which clear it.
        // An unknown key does nothing.
        find(signatureKey)?.let { save(it.apply { signatureTitle = title; dirty = true }) }
    }

    override fun updateSignatureBody(signatureKey: Long, body: String, inlineImage: List<SignatureImageFile>) {
        find(signatureKey)?.let {
            save(it.apply {
                signatureData = body
                images = SignatureImageFile.toJsonArray(inlineImage)
                dirty = true
            })
        }
    }

    /**
     * Dirty only when created here without a server id.
     */
    override suspend fun createSignature(
        title: String?, body: String, serverId: SignatureServerId?,
        inlineImage: List<SignatureImageFile>,
        flags: Int
    ): Long = save(SignatureProxy(signatureTitle = title, signatureData = body, signatureServerId = serverId,
        images = SignatureImageFile.toJsonArray(inlineImage), flags = flags, dirty = serverId == null))

    override fun hasSignature(id: Long): Boolean = find(id) != null

    /**
     * The first row with the default flag, else NO_ID.
     */
    override fun getDefaultSignatureKey(): Long = getSignatures().firstOrNull { it.defaultFlag }?.id ?: Entity.NO_ID

    override fun getSignatures(): List<SignatureEntity> = rows(queries.selectAll().executeAsList())

    override fun clearSyncData() {
        queries.deleteSynced()
    }

    override fun updateDefaultSignatureFlag(signatureId: Long, isDefault: Boolean) {
        // Setting a signature as default goes through updateDefault. Unsetting clears the default,
        // by updateDefault(0), only when this id holds it; otherwise nothing changes.
        when {
            isDefault -> queries.updateDefault(signatureId)
            getDefaultSignatureKey() == signatureId -> queries.updateDefault(0)
        }
    }

    /** The default signature, else the pre-defined one. */
    override fun getLocalSignature(): SignatureEntity? = getSignatures().let { all ->
        all.firstOrNull { it.defaultFlag } ?: all.firstOrNull { it.flags == SignatureFlags.FLAGS_PRE_DEFINED }
    }

    /** Whether [bodyHtml] still shows an inline image of the signature. */
    override fun hasSignatureFiles(bodyHtml: String?, signatureKey: Long): Boolean {
        // An empty body never shows an image. Otherwise an image counts when its non-empty content
        // id, or its key, appears anywhere in the HTML. For example, "img1" matches "cid:img1".
        if (bodyHtml.isNullOrEmpty()) return false
        val images = SignatureImageFile.fromArray(find(signatureKey)?.images)
        return images.any { (it.contentId.isNotEmpty() && bodyHtml.contains(it.contentId)) || it.key?.let(bodyHtml::contains) == true }
    }

    private companion object {
        /**
         * The snippet's maximum length in characters.
         */
        const val SNIPPET_LENGTH = 100
    }
}

/*
 * Declares storage of email signatures: Gmail signatures looked up by a uid string, a local and a
 * default signature, server-synced signatures with server ids, flags and titles, and inline image
 * files tied to signature bodies. Updates that take a SignatureEntity return a Boolean, while
 * updates by signatureKey return nothing. createSignature alone is a suspend function and must run
 * inside a coroutine.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.SignatureEntity
import com.brivirix.hd3.domain.model.signature.SignatureContent
import com.brivirix.hd3.domain.model.signature.SignatureImageFile
import com.brivirix.hd3.domain.model.signature.SignatureServerId
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.SignatureItem
import com.brivirix.hd3.domain.model.virtual.SignatureUsage

interface SignatureRepository {

    /**
     * The lookup is by a uid string, and the result is nullable.
     */
    fun getGmailByUid(uid: String): String?

    fun deleteGmailSignature(accountEmail: String)

    fun updateByGmailIfNeed(signatureBody: String, emailAddress: String, displayName: String, sendAsEmail: String)

    /**
     * Unlike updateByGmailIfNeed, this returns a Long, so the insert path hands a value back to
     * the caller.
     */
    fun insertByGmailIfNeed(signatureBody: String, emailAddress: String, displayName: String, sendAsEmail: String): Long

    fun getLocalSignatureKey(): Long

    fun syncItems(signatures: List<SignatureContent>): Boolean

    fun updateSignatureServerId(signature: SignatureEntity, serverId: SignatureServerId): Boolean

    fun updateSignatureFlags(signature: SignatureEntity, flags: Int): Boolean

    fun updateSignatureTitle(signature: SignatureEntity, title: String): Boolean

    fun updateOrInsertSignature(content: SignatureContent?): Boolean

    fun createGmailUid(accountEmail: String, emailAddress: String): String

    fun retrieveGmailSignature(account: AccountEntity): List<SignatureEntity>

    /**
     * This overload takes a list of entities; the one further down takes a single signatureKey.
     */
    fun deleteSignature(localSignatures: List<SignatureEntity>)

    fun getOrCreateDefaultSignature(signatureBody: String): Long

    fun updateDefaultSignature(signatureBody: String)

    fun restoreSignatureWithId(id: Long): SignatureEntity?

    fun getSignatureItems(): List<SignatureItem>

    /**
     * This overload maps each SignatureUsage to one SignatureItem for the given account; the
     * no-argument getSignatures returns a list of entities.
     */
    fun getSignatures(account: Account): Map<SignatureUsage, SignatureItem>

    fun deleteSignature(signatureKey: Long)

    fun updateSignatureTitle(signatureKey: Long, title: String)

    fun updateSignatureBody(signatureKey: Long, body: String, inlineImage: List<SignatureImageFile>)

    /**
     * title and serverId may be null, while body, the inline image list and flags are required.
     */
    suspend fun createSignature(
        title: String?, body: String, serverId: SignatureServerId?,
        inlineImage: List<SignatureImageFile>,
        flags: Int): Long

    fun hasSignature(id: Long): Boolean

    fun getDefaultSignatureKey(): Long

    fun getSignatures(): List<SignatureEntity>

    fun clearSyncData()

    fun updateDefaultSignatureFlag(signatureId: Long, isDefault: Boolean)

    fun getLocalSignature(): SignatureEntity?

    fun hasSignatureFiles(bodyHtml: String?, signatureKey: Long): Boolean
}

/*
 * Keeps chat members, link previews and chat files in their database tables and hands them out as
 * mutable proxy objects that copy one row each. Member and preview lookups lowercase or match the
 * address so that each address maps to one row. File rows are keyed by parent id, parent type
 * ordinal and a draft flag. Replacing a parent's files deletes and saves inside one transaction.
 * Proxies change nothing in the tables until they are turned back into rows and saved.
 */
package com.brivirix.hd3.data.repository

import android.net.Uri
import app.rendavan.desktop.RendaVanDb
import app.rendavan.desktop.schema.ChatFile
import app.rendavan.desktop.schema.ChatLinkPreview
import app.rendavan.desktop.schema.ChatMember
import com.brivirix.hd3.domain.entity.ChatFileEntity
import com.brivirix.hd3.domain.entity.ChatLinkPreviewEntity
import com.brivirix.hd3.domain.entity.ChatMemberEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.model.chat.ChatFileChange
import com.brivirix.hd3.domain.model.chat.ChatFileParent
import com.brivirix.hd3.domain.model.chat.ChatFileParentType
import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.brivirix.hd3.domain.model.chat.ChatRemoteMember
import com.brivirix.hd3.domain.model.chat.LinkPreviewUrl
import com.brivirix.hd3.domain.repository.ChatFileRepository
import com.brivirix.hd3.domain.repository.ChatLinkPreviewRepository
import com.brivirix.hd3.domain.repository.ChatMemberRepository

/** The chat's members (people met in rooms), kept in the ChatMember table by account and address. */
internal class ChatMemberRepositoryImpl(private val db: RendaVanDb) : ChatMemberRepository {
    private val queries get() = db.chatMemberQueries

    /**
     * Returns true when at least one member was saved. For example, if three remote members arrive
     * and only one differs from its stored copy, the count is 1 and the result is true; an empty
     * list gives false.
     */
    override fun syncMembers(accountKey: Long, remoteMembers: List<ChatRemoteMember>): Boolean = queries.transactionWithResult {
        remoteMembers.count { remote ->
            val local = findMember(accountKey, remote.email) as ChatMemberProxy?
            if (local != null && !local.isChanged(remote)) return@count false
            // The stored row's id is kept so the same member is saved again, or 0 when the address
            // is new. The address is lowercased to match the lowercased lookup in findMember.
            queries.save(ChatMember(local?.rawId ?: 0, accountKey, remote.email.lowercase(), remote.name, remote.photoUrl,
                remote.createdAt ?: System.currentTimeMillis()))
            true
        } > 0
    }

    /**
     * Addresses with no stored member are dropped, so the result can be shorter than emails and
     * need not line up with it by index.
     */
    override fun findMembers(accountKey: Long, emails: List<String>): List<ChatMemberEntity> = emails.mapNotNull { findMember(accountKey, it) }

    /** A negative [accountKey] finds the address in any account. */
    override fun findMember(accountKey: Long, email: String): ChatMemberEntity? =
        queries.selectByEmail(email.lowercase()).executeAsList().firstOrNull { accountKey < 0 || it.accountKey == accountKey }?.let(::ChatMemberProxy)

    /**
     * Matches the account key exactly, so no account-wide lookup by a negative key happens here as
     * it does in findMember.
     */
    override fun getMembers(accountKey: Long): List<ChatMemberEntity> = queries.selectByAccount(accountKey).executeAsList().map(::ChatMemberProxy)

    /**
     * The update is keyed by the lowercased address alone, with no account.
     */
    override fun changeDisplayName(emailAddress: String, displayName: String) = queries.updateName(displayName, emailAddress.lowercase())
}

/**
 * A detached copy of one row: setting these fields changes nothing stored.
 */
internal class ChatMemberProxy(row: ChatMember) : ChatMemberEntity {
    override var rawId = row._id
    override var accountKey = row.accountKey
    override var name = row.name
    override var email = row.email
    override var avatarUrl = row.avatarUrl
    override var createdAt = row.createdAt
}

/** Link previews by address, kept in the ChatLinkPreview table. */
internal class ChatLinkPreviewRepositoryImpl(private val db: RendaVanDb) : ChatLinkPreviewRepository {
    private val queries get() = db.chatLinkPreviewQueries

    /**
     * A null preview returns -1 and writes nothing.
     */
    override fun insertOrUpdate(linkPreview: ChatLinkPreviewEntity?): Long {
        linkPreview ?: return -1
        // Reusing the id of a preview already stored for the same address keeps each address to
        // one row; otherwise the entity's own id is used.
        val id = queryByUrl(linkPreview.url)?.rawId ?: linkPreview.rawId
        // The saved row's id is read in the same transaction and also written back into
        // linkPreview.rawId.
        return queries.transactionWithResult {
            queries.save(ChatLinkPreview(id, linkPreview.url, linkPreview.title, linkPreview.description, linkPreview.imageUrl, linkPreview.timestamp))
            queries.selectLastInsertedRowId().executeAsOne()
        }.also { linkPreview.rawId = it }
    }

    /**
     * A blank preview with id 0 and the current time; nothing is stored until insertOrUpdate.
     */
    override fun createChatLink(): ChatLinkPreviewEntity = ChatLinkPreviewProxy(ChatLinkPreview(0, "", null, null, null, System.currentTimeMillis()))

    override fun queryByUrl(url: String): ChatLinkPreviewEntity? = queries.selectByUrl(url).executeAsOneOrNull()?.let(::ChatLinkPreviewProxy)

    /**
     * Addresses that have no stored preview are skipped.
     */
    override fun findPreviews(links: Set<LinkPreviewUrl>): List<ChatLinkPreviewEntity> = links.mapNotNull { queryByUrl(it.url) }
}

internal class ChatLinkPreviewProxy(row: ChatLinkPreview) : ChatLinkPreviewEntity {
    override var rawId = row._id
    override var url = row.url
    override var title = row.title
    override var description = row.description
    override var imageUrl = row.imageUrl
    override var timestamp = row.timestamp
}

/**
 * Chat files in the ChatFile table, each under its parent (a message or comment row); a draft's
 * files are kept apart from those sent.
 */
internal class ChatFileRepositoryImpl(private val db: RendaVanDb) : ChatFileRepository {
    private val queries get() = db.chatFileQueries

    /**
     * The parent type is stored as its enum ordinal and ChatFileProxy reads it back by ordinal, so
     * reordering ChatFileParentType changes what stored rows mean.
     */
    private fun rows(parent: ChatFileParent, draft: Boolean) =
        queries.selectByParent(parent.rawId, parent.type.ordinal.toLong(), if (draft) 1 else 0).executeAsList().map(::ChatFileProxy)

    /**
     * Inside one transaction other readers never see the parent's set half replaced. An empty list
     * leaves the parent with no files of that kind.
     */
    private fun replace(parent: ChatFileParent, chatRoomId: Long, accountKey: Long, files: List<ChatRemoteFile>, draft: Boolean) = queries.transaction {
        queries.deleteByParent(parent.rawId, parent.type.ordinal.toLong(), if (draft) 1 else 0)
        files.forEach { queries.save(row(it, parent, chatRoomId, accountKey, draft)) }
    }

    /**
     * New rows get id 0, and the last-time and digest columns are null, so a fresh server copy
     * clears any marks left by invalidFiles. A missing update time becomes the current time.
     */
    private fun row(file: ChatRemoteFile, parent: ChatFileParent, chatRoomId: Long, accountKey: Long, draft: Boolean) = ChatFile(0, accountKey, chatRoomId,
        parent.rawId, parent.type.ordinal.toLong(), parent.serverId, if (draft) 1 else 0, file.fileName, file.key, file.fileType,
        file.contentUri?.toString(), file.fileSize.toLong(), file.dimension, file.verify, file.fileLink, file.storageProvider, null, null,
        file.updateTime ?: System.currentTimeMillis())

    override fun getChatDraftFiles(parent: ChatFileParent): List<ChatFileEntity> = rows(parent, true)

    override fun updateDraftFiles(parent: ChatFileParent, chatRoomId: Long, accountKey: Long, files: List<ChatRemoteFile>) =
        replace(parent, chatRoomId, accountKey, files, true)

    override fun getChatFilesMap(chatRoomId: Long, parentType: ChatFileParentType): Map<Long, List<ChatFileEntity>> =
        queries.selectByRoom(chatRoomId, parentType.ordinal.toLong()).executeAsList().map(::ChatFileProxy).groupBy { it.parent!!.rawId }

    override fun getChatFiles(parent: ChatFileParent): List<ChatFileEntity> = rows(parent, false)

    override fun getChatFileById(rawId: Long): ChatFileEntity? = queries.selectById(rawId).executeAsOneOrNull()?.let(::ChatFileProxy)

    /**
     * Counts every row that shares the file key, including the file itself when it is stored.
     */
    override fun countLinkFile(file: ChatFileEntity): Int = queries.selectByKey(file.fileKey).executeAsList().size

    override fun updateFiles(parent: ChatFileParent, chatRoomId: Long, accountKey: Long, files: List<ChatRemoteFile>) =
        replace(parent, chatRoomId, accountKey, files, false)

    /**
     * Each entity must be a ChatFileProxy. Its parent is overwritten on the caller's object, and
     * it is saved under its own rawId as a sent file.
     */
    override fun insertFiles(parent: ChatFileParent, files: List<ChatFileEntity>) = queries.transaction {
        files.forEach { (it as ChatFileProxy).apply { this.parent = parent }.toRow(draft = false).let(queries::save) }
    }

    override fun deleteFiles(parent: ChatFileParent): Boolean {
        // Removes both the sent files (0) and the draft files (1) of the parent.
        queries.transaction { listOf(0L, 1L).forEach { queries.deleteByParent(parent.rawId, parent.type.ordinal.toLong(), it) } }
        return true
    }

    override fun deleteOnlyFiles(parent: ChatFileParent): Boolean {
        // Only sent files (flag 0) are removed; the parent's draft files stay.
        queries.deleteByParent(parent.rawId, parent.type.ordinal.toLong(), 0)
        return true
    }

    override fun deleteOnlyFiles(files: List<ChatFileEntity>): Boolean {
        queries.transaction { files.forEach { queries.deleteById(it.rawId) } }
        return true
    }

    override fun deleteOnlyFilesByChatRoomId(chatRoomId: Long): Boolean {
        // Every file of the room goes, whatever its parent or draft flag.
        queries.deleteByRoom(chatRoomId)
        return true
    }

    override fun deleteOnlyFileById(fileRawId: Long): Boolean {
        queries.deleteById(fileRawId)
        return true
    }

    override fun deleteAllFiles() = queries.deleteAll()

    /** Marks the parent's files that changed on the server: their digest and time, so that they are fetched again. */
    override suspend fun invalidFiles(chatParent: ChatParent, files: List<ChatFileChange>) {
        // Any parent type other than Comment is treated as a message.
        val type = if (chatParent.type == ChatItemParentType.Comment) ChatFileParentType.Comment else ChatFileParentType.Message
        // Only sent files are read, and they are read before the transaction opens.
        val stored = rows(ChatFileParent(chatParent.rawId, type), false)
        queries.transaction {
            for (change in files) {
                // Matches by file name. A change with no stored file of that name is skipped, and
                // when two files share a name only the first is updated.
                val file = stored.firstOrNull { it.fileName == change.name } ?: continue
                file.tempDigest = change.digest
                file.overrideLatestTime = change.updateTime
                // The dimension is kept unless the change carries a new one.
                change.dimension?.let { file.dimension = it }
                queries.save(file.toRow(draft = false))
            }
        }
    }

    override fun getChatAllFile(): List<ChatFileEntity> = queries.selectAll().executeAsList().map(::ChatFileProxy)
}

internal class ChatFileProxy(row: ChatFile) : ChatFileEntity {
    override var rawId = row._id
    override var accountKey = row.accountKey
    override var chatRoomId = row.chatRoomId
    override var parent: ChatFileParent? = ChatFileParent(row.parentRawId, ChatFileParentType.entries[row.parentType.toInt()], row.parentServerId)
    override var fileName = row.fileName
    override var fileKey = row.fileKey
    override var contentType = row.contentType
    override var contentUri = row.contentUri
    override var fileSize = row.fileSize.toInt()
    override var dimension = row.dimension
    override var verify = row.verify
    override var overrideLatestTime = row.overrideLatestTime
    override var tempDigest = row.tempDigest
    override var fileLink = row.fileLink
    override var storageProvider = row.storageProvider
    override var updateTime = row.updateTime

    /**
     * A null parent is written with parent id 0 and the Message type.
     */
    fun toRow(draft: Boolean) = ChatFile(rawId, accountKey, chatRoomId, parent?.rawId ?: 0, (parent?.type ?: ChatFileParentType.Message).ordinal.toLong(),
        parent?.serverId, if (draft) 1 else 0, fileName, fileKey, contentType, contentUri, fileSize.toLong(), dimension, verify, fileLink, storageProvider,
        overrideLatestTime, tempDigest, updateTime)

    /** The file as the server describes it. */
    fun toRemote() = ChatRemoteFile(fileKey, fileName, fileSize, contentUri?.let(Uri::parse), null, contentType, dimension, verify, null, chatRoomId,
        updateTime, parent, null, fileLink, storageProvider)
}

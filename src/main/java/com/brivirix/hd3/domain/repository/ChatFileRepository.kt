/*
 * Declares the storage contract for chat file entities tied to a ChatFileParent: draft-named and
 * plain read/update pairs, lookups by raw id, room or parent type, a link count, an insert and
 * several delete variants. Both update calls take remote files plus room and account keys, while
 * insertFiles takes ready-made entities. invalidFiles is the only suspend member, so it alone must
 * be called from a coroutine. Most deletes return a Boolean, while deleteAllFiles returns nothing.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.ChatFileEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.model.chat.ChatFileChange
import com.brivirix.hd3.domain.model.chat.ChatFileParent
import com.brivirix.hd3.domain.model.chat.ChatFileParentType
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile

interface ChatFileRepository {
    fun getChatDraftFiles(parent: ChatFileParent): List<ChatFileEntity>

    fun updateDraftFiles(parent: ChatFileParent, chatRoomId: Long, accountKey: Long, files: List<ChatRemoteFile>)

    /**
     * The result is keyed by a Long, with each key mapping to a list of entities, for one room and
     * one parent type.
     */
    fun getChatFilesMap(chatRoomId: Long, parentType: ChatFileParentType): Map<Long, List<ChatFileEntity>>

    fun getChatFiles(parent: ChatFileParent): List<ChatFileEntity>

    fun getChatFileById(rawId: Long): ChatFileEntity?

    fun countLinkFile(file: ChatFileEntity): Int

    fun updateFiles(parent: ChatFileParent, chatRoomId: Long, accountKey: Long, files: List<ChatRemoteFile>)

    fun insertFiles(parent: ChatFileParent, files: List<ChatFileEntity>)

    fun deleteFiles(parent: ChatFileParent): Boolean

    fun deleteOnlyFiles(parent: ChatFileParent): Boolean

    /**
     * This overload deletes by an explicit entity list, while the one above deletes by parent.
     */
    fun deleteOnlyFiles(files: List<ChatFileEntity>): Boolean

    fun deleteOnlyFilesByChatRoomId(chatRoomId: Long): Boolean

    fun deleteOnlyFileById(fileRawId: Long): Boolean

    fun deleteAllFiles()

    suspend fun invalidFiles(chatParent: ChatParent, files: List<ChatFileChange>)

    fun getChatAllFile(): List<ChatFileEntity>
}

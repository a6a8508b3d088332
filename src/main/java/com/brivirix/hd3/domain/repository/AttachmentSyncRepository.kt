/*
 * Defines a narrow per-message attachment contract covering insert, listing and deletion, which
 * AttachmentRepository extends and overrides.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AttachmentEntity

interface AttachmentSyncRepository {
    fun deleteByMessageId(accountId: Long, messageId: Long, isDeleteFile: Boolean)

    /**
     * The list is nullable.
     */
    fun batchInsert(attachments: List<AttachmentEntity>?, messageId: Long)

    fun deleteAttachmentFile(accountId: Long, messageId: Long)

    fun getAttachmentList(messageId: Long): List<AttachmentEntity>
}

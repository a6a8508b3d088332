/*
 * Moves one Attachment row between the generated schema class and the mutable AttachmentEntity the
 * domain layer works with. from copies every column into a fresh proxy. On the way in it narrows
 * the Long columns flags, uiState, uiDestination and uiDownloadedSize to Int and maps the stored
 * number back to an AttachmentSource. toRow widens those values again and writes the source's
 * ordinal. shouldCheckInline is neither read nor written, so it is false again after every reload.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.Attachment
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.status.ui.AttachmentSource

/**
 * Mutable holder of one Attachment row implementing [AttachmentEntity]. shouldCheckInline has no
 * column and lives only as long as the proxy.
 */
class AttachmentProxy : AttachmentEntity {
    /**
     * The defaults describe a blank attachment: id and the message, event and account keys start
     * at NO_ID until the row and its links are stored.
     */
    override var id: Long = Entity.NO_ID
    override var fileName: String? = null
    override var mimeType: String? = null
    override var size: Long = 0
    override var contentId: String? = null
    override var contentUri: String? = null
    override var cachedFileUri: String? = null
    override var messageKey: Long = Entity.NO_ID
    override var eventKey: Long = Entity.NO_ID
    override var location: String? = null
    override var encoding: String? = null
    override var content: String? = null
    override var flags: Int = 0
    override var contentBytes: ByteArray? = null
    override var accountKey: Long = Entity.NO_ID
    override var uiState: Int = 0
    override var uiDestination: Int = 0
    override var uiDownloadedSize: Int = 0
    override var originId: String? = null
    override var richAttachment: String? = null
    override var shouldCheckInline: Boolean = false
    override var ewsAttachmentId: String? = null
    override var synapKey: String? = null
    override var webUrl: String? = null
    override var attachmentSource: AttachmentSource = AttachmentSource.Server
    /**
     * Only a key above zero counts as a link, so 0 and any negative key read as unattached; the
     * two checks are independent, so both can be true at once.
     */
    override val isAssociatedWithMessage: Boolean get() = messageKey > 0
    override val isAssociatedWithEvent: Boolean get() = eventKey > 0

    /**
     * Arguments must follow the Attachment constructor's column order; the Int fields widen
     * losslessly with toLong.
     */
    fun toRow(): Attachment = Attachment(
        id, fileName, mimeType, size, contentId, contentUri, cachedFileUri, messageKey, eventKey, location,
        encoding, content, flags.toLong(), contentBytes, accountKey, uiState.toLong(), uiDestination.toLong(),
        uiDownloadedSize.toLong(), originId, richAttachment, ewsAttachmentId, synapKey, webUrl,
        attachmentSource.ordinal.toLong()
    )

    companion object {
        fun from(row: Attachment): AttachmentProxy = AttachmentProxy().apply {
            id = row._id
            fileName = row.fileName
            mimeType = row.mimeType
            size = row.size
            contentId = row.contentId
            contentUri = row.contentUri
            cachedFileUri = row.cachedFileUri
            messageKey = row.messageKey
            eventKey = row.eventKey
            location = row.location
            encoding = row.encoding
            content = row.content
            // toInt keeps only the low 32 bits, so values that came from toRow always return
            // unchanged.
            flags = row.flags.toInt()
            contentBytes = row.contentBytes
            accountKey = row.accountKey
            uiState = row.uiState.toInt()
            uiDestination = row.uiDestination.toInt()
            uiDownloadedSize = row.uiDownloadedSize.toInt()
            originId = row.originId
            richAttachment = row.richAttachment
            ewsAttachmentId = row.ewsAttachmentId
            synapKey = row.synapKey
            webUrl = row.webUrl
            // The stored number is an index into AttachmentSource.entries, and an out-of-range
            // value such as -1 falls back to Server instead of throwing; because toRow stores
            // ordinal, reordering the enum would change what existing rows mean.
            attachmentSource = AttachmentSource.entries.getOrElse(row.attachmentSource.toInt()) { AttachmentSource.Server }
        }
    }
}

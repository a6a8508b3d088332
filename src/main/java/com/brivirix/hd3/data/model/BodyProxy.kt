/*
 * Moves one MessageBody row between the generated schema class and BodyEntity. from copies each
 * column into a new proxy, and toRow builds the row back in the constructor's column order.
 * quotedTextStartPos is the only field whose type changes: it is narrowed to Int on read and
 * widened to Long on write.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.MessageBody
import com.brivirix.hd3.domain.entity.BodyEntity
import com.brivirix.hd3.domain.entity.Entity

/**
 * Mutable holder of one MessageBody row implementing [BodyEntity].
 */
class BodyProxy : BodyEntity {
    override var id: Long = Entity.NO_ID
    override var messageKey: Long = Entity.NO_ID
    override var htmlContent: String? = null
    override var textContent: String? = null
    override var htmlReply: String? = null
    override var textReply: String? = null
    override var sourceKey: Long = 0
    override var introText: String? = null
    override var quotedTextStartPos: Int = 0

    fun toRow(): MessageBody = MessageBody(
        id, messageKey, htmlContent, textContent, htmlReply, textReply, sourceKey, introText,
        quotedTextStartPos.toLong()
    )

    companion object {
        fun from(row: MessageBody): BodyProxy = BodyProxy().apply {
            id = row._id
            messageKey = row.messageKey
            htmlContent = row.htmlContent
            textContent = row.textContent
            htmlReply = row.htmlReply
            textReply = row.textReply
            sourceKey = row.sourceKey
            introText = row.introText
            // toInt keeps the low 32 bits, so any position written by toRow reads back unchanged.
            quotedTextStartPos = row.quotedTextStartPos.toInt()
        }
    }
}

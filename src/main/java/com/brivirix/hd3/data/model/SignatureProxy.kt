/*
 * Converts signatures between the stored Signature row and a mutable SignatureEntity. from builds
 * the entity from a row and toRow builds the row back, and both directions map the server id and
 * the three boolean columns.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.Signature
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.SignatureEntity
import com.brivirix.hd3.domain.model.signature.SignatureServerId

/**
 * One Signature row as a [SignatureEntity]; [id] is NO_ID for a signature not stored yet.
 */
class SignatureProxy(
    override var id: Long = Entity.NO_ID,
    override var uid: String? = null,
    override var signatureData: String? = null,
    override var signatureTitle: String? = null,
    override var timeStamp: Long = 0,
    override var flags: Int = 0,
    override var snippet: String? = null,
    override var email: String? = null,
    override var signatureServerId: SignatureServerId? = null,
    override var deleteFlag: Boolean = false,
    override var defaultFlag: Boolean = false,
    override var dirty: Boolean = false,
    override var images: String? = null,
) : SignatureEntity {

    /**
     * Booleans are written as 1 or 0, and the server id is unwrapped to its id, so a null
     * signatureServerId stores a null column.
     */
    fun toRow() = Signature(
        id, uid, signatureData, signatureTitle, timeStamp, flags.toLong(), snippet, email, signatureServerId?.id,
        if (deleteFlag) 1 else 0, if (defaultFlag) 1 else 0, if (dirty) 1 else 0, images
    )

    companion object {
        // Any nonzero flag column reads as true, and a non-null server id column is wrapped in
        // SignatureServerId.
        fun from(row: Signature) = SignatureProxy(
            row._id, row.uid, row.signatureData, row.signatureTitle, row.timeStamp, row.flags.toInt(), row.snippet, row.email,
            row.serverId?.let(::SignatureServerId), row.deleteFlag != 0L, row.defaultFlag != 0L, row.dirty != 0L, row.images
        )
    }
}

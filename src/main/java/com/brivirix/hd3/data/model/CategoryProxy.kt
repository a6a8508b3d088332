/*
 * Maps a Categories row to and from a mutable CategoryEntity, and renders the fields used
 * elsewhere as JSON. from and toRow mirror each other in the constructor's column order. They
 * convert isDeleted between Boolean and 0/1, and color, orderItem and textColor between Int and
 * Long.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.Categories
import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.entity.Entity
import org.json.JSONObject

/**
 * One Categories row as a [CategoryEntity]; [id] is NO_ID for a category not stored yet.
 */
class CategoryProxy(
    override var id: Long = Entity.NO_ID,
    override var accountId: Long = 0,
    override var displayName: String? = null,
    override var color: Int = 0,
    override var isDeleted: Boolean = false,
    override var orderItem: Int = 0,
    override var textColor: Int = 0,
    override var syncId: String? = null,
    override var extraInfo: String? = null,
    override var mailboxId: Long = 0,
    override var resourceName: String? = null,
) : CategoryEntity {

    /**
     * Only six fields are written, under the keys in the companion. accountId, isDeleted,
     * extraInfo, mailboxId and resourceName are left out. With org.json, a null displayName or
     * syncId leaves that key out rather than storing null.
     */
    override fun toJSON(): JSONObject = JSONObject()
        .put(ID, id).put(DISPLAY_NAME, displayName).put(COLOR, color).put(TEXT_COLOR, textColor)
        .put(ORDER, orderItem).put(SYNC_ID, syncId)

    fun toRow() = Categories(
        id, accountId, displayName, color.toLong(), if (isDeleted) 1 else 0, orderItem.toLong(), textColor.toLong(),
        syncId, extraInfo, mailboxId, resourceName
    )

    companion object {
        const val ID = "id"
        const val DISPLAY_NAME = "displayName"
        const val COLOR = "color"
        const val TEXT_COLOR = "textColor"
        const val ORDER = "order"
        const val SYNC_ID = "syncId"

        // Any nonzero isDeleted reads as deleted, while toRow always writes exactly 1 or 0; a
        // stored 2 therefore comes back as 1.
        fun from(row: Categories) = CategoryProxy(
            row._id, row.accountId, row.displayName, row.color.toInt(), row.isDeleted != 0L, row.orderItem.toInt(),
            row.textColor.toInt(), row.syncId, row.extraInfo, row.mailboxId, row.resourceName
        )
    }
}

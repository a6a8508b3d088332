/*
 * Names sortable chat fields and builds sort clauses from them.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatItemFilterType(val value: String) {
    RoomId("id"),
    CreatedTime("create_time"),
    UpdatedTime("update_time"),
    RoomUpdatedAt("updated_at"),
    RoomCreatedAt("created_at")
    ;

    /**
     * Joins the field value and direction, e.g. CreatedTime with Desc gives "create_time desc".
     */
    fun sortQuery(sort: ChatItemSort): String {
        return when (sort) {
            ChatItemSort.Asc -> "$value asc"
            ChatItemSort.Desc -> "$value desc"
        }
    }
}

/*
 * Describes a chat item that is either a mention or a comment thread, holding the parent message
 * and its comments. The two init blocks set isComment and distinctKey once, at construction, so
 * reassigning comments later leaves them unchanged. sortDateMs is recomputed on every read. toJson
 * and create convert to and from JSON through one shared Moshi instance.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.model.browse.Distinctable
import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

data class TransientChatData(
    val chatRoomId: Long,
    val chatRoomName: String,
    val chatRoomType: ChatRoomType,
    val accessRole: ChatRoomAccessRole,
    val chatPrimaryRoomId: String,
    val commentCount: Int,
    val parentMessage: TransientChatItem,
    var comments: List<TransientChatItem>,
    var transientType: TransientType
) : Distinctable<String>, Parcelable {

    @IgnoredOnParcel
    val isComment: Boolean

    init {
        // A mention counts as a comment only when it carries comments, while a comment type always
        // does.
        when (transientType) {
            TransientType.ChatMention -> {
                isComment = comments.isNotEmpty()
            }
            TransientType.ChatComment -> {
                isComment = true
            }
        }
    }

    @IgnoredOnParcel
    override val distinctKey: String

    init {
        // The key joins the parent type ordinal and server id, adding the first comment's server
        // id for a mention with comments; for example, ordinal 1, server 42 and comment 7 give
        // "1_42_7".
        distinctKey = when (transientType) {
            TransientType.ChatMention -> {
                if (comments.isNotEmpty()) {
                    parentMessage.type.ordinal.toString() + "_" + parentMessage.serverId + "_" + comments[0].serverId
                } else {
                    parentMessage.type.ordinal.toString() + "_" + parentMessage.serverId
                }
            }
            TransientType.ChatComment -> {
                parentMessage.type.ordinal.toString() + "_" + parentMessage.serverId
            }
        }
    }

    @IgnoredOnParcel
    val sortDateMs: Long
        get() = when (transientType) {
            TransientType.ChatMention -> {
                parentMessage.dateMs
            }
            TransientType.ChatComment -> {
                if (comments.isNotEmpty()) {
                    comments.last().dateMs
                } else {
                    parentMessage.dateMs
                }
            }
        }

    fun toJson(): String {
        val jsonAdapter = moshi.adapter(TransientChatData::class.java)
        return jsonAdapter.toJson(this)
    }

    companion object {
        private val moshi: Moshi = Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()

        fun create(json: String?): TransientChatData? {
            // Null, empty or whitespace-only input returns null without being parsed.
            if (json.isNullOrBlank()) return null

            val jsonAdapter = moshi.adapter(TransientChatData::class.java)
            return jsonAdapter.fromJson(json) as TransientChatData
        }
    }
}

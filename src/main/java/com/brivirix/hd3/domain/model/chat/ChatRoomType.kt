/*
 * Defines chat room kinds, each with a wire value and sub-type, plus rules for title editing and
 * member display, and turns a string and member count back into a kind.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatRoomType(val value: String, val subType: ChatSubRoomType) {
    Mail("mail", ChatSubRoomType.Main),
    Calendar("calendar", ChatSubRoomType.Main),
    Channel("channel", ChatSubRoomType.Main),
    OneToOneDM("direct_message", ChatSubRoomType.OneToOne),
    MultiDM("direct_message", ChatSubRoomType.Multi);

    fun canEditTitle(): Boolean {
        return this == Channel
    }

    fun isDirectMessage(): Boolean {
        return this == OneToOneDM || this == MultiDM
    }

    fun isShowMembers(): Boolean {
        return isDirectMessage()
    }

    companion object {
        fun of(value: String?, memberCount: Int): ChatRoomType {
            // Both DM types share one value; the member count tells them apart
            if (value == "direct_message") {
                // A count of 3 gives MultiDM, while a count of 2 or less gives OneToOneDM.
                if (memberCount > 2) {
                    return MultiDM
                } else {
                    return OneToOneDM
                }
            }
            // Null or unrecognised values default to Mail.
            return values().firstOrNull { it.value == value } ?: Mail
        }
    }
}

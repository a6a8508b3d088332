/*
 * Lists chat room conversions; of yields DmToChannel only for direct_message to channel, and None
 * otherwise.
 */
package com.brivirix.hd3.domain.model.chat

/**
 * ChatSystemChange stores these entries by ordinal, so their order matters.
 */
enum class ConvertChatRoomType {
    None,
    DmToChannel,
    ;

    companion object {
        fun of(old: String, new: String): ConvertChatRoomType {
            if (old == "direct_message" && new == "channel") {
                return DmToChannel
            }

            return None
        }
    }
}

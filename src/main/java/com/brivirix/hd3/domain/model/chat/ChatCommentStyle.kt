package com.brivirix.hd3.domain.model.chat

/**
 * Each entry maps to the ChatBottomSheetStyle of the same name in ChatBottomSheetStyle.of.
 */
enum class ChatCommentStyle {
    Message,  // ChatItem
    Comment,  // ChatItem
    CommentParent, // ChatMessage
}

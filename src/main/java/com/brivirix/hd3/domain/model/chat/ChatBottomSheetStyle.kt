/*
 * Bottom sheet styles; of maps each ChatCommentStyle to the style with the same name.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatBottomSheetStyle {
    /**
     * Email has no ChatCommentStyle counterpart, so of never returns it.
     */
    Email,
    Message,
    Comment,
    CommentParent;

    companion object {
        fun of(style: ChatCommentStyle): ChatBottomSheetStyle {
            return when (style) {
                ChatCommentStyle.Message -> Message
                ChatCommentStyle.Comment -> Comment
                ChatCommentStyle.CommentParent -> CommentParent
            }
        }
    }
}

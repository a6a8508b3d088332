/*
 * Kinds of chat notification, whose ordinals ChatNotification saves, plus the mapping from an attr
 * list to a status.
 */
package com.brivirix.hd3.domain.model.notification

enum class ChatNotificationAttr {
    Message,
    Reaction,
    @Deprecated("더이상 지원하지 않음...")
    Comment,
    Mention;

    companion object {
        val default = listOf(Message, Mention, Reaction)
        /**
         * Mention is ignored: Message plus Reaction gives On, a list missing either gives Custom,
         * and Off is never returned.
         */
        fun onOrCustom(
            attrs: List<ChatNotificationAttr>
        ): ChatNotificationStatus {
            return if (attrs.contains(Message) &&
                attrs.contains(Reaction)
            ) {
                ChatNotificationStatus.On
            } else {
                ChatNotificationStatus.Custom
            }
        }
    }
}

/*
 * Enumerates the kinds of chat notification, including a search kind.
 */
package com.brivirix.hd3.domain.model.eventbus

enum class ChatNotifyType {
    Comment,

    Mention,

    Room,

    Channels,

    DM,

    Email,

    Event,

    Archive,

    /**
     * for search
     */
    Search,
}

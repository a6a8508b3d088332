package com.brivirix.hd3.domain.model.virtual

/**
 * A virtual model that represents the order options of messages.
 */
enum class MessageOrderOption {
    /**
     * Not the default: MessageOption starts with Descending instead.
     */
    Ascending,
    Descending
}

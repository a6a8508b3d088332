/*
 * defaultValue gives Show, so other folders' messages appear in conversations until the setting is
 * Hide.
 */
package com.brivirix.hd3.domain.model

/**
 * Whether a conversation shows its messages that are kept in other folders (sent items, archive).
 */
enum class MessageFromOtherFolders {
    Show,
    Hide;

    companion object {
        @JvmStatic
        fun defaultValue(): MessageFromOtherFolders = Show
    }
}

package com.brivirix.hd3.domain.model

// 0: This message, 1: This  message and future messages
enum class FocusedInboxMoveOption {
    /**
     * Ordinals 0 and 1 match the codes above, so keep this order.
     */
    ThisMessage, ThisMessageAndFuture
}

/*
 * Two-value enum recording whether a message list is shown or hidden.
 */
package com.brivirix.hd3.domain.model

enum class MessageListVisibility {
    Show,
    Hidden
}

/*
 * Distinguishes whether a message is a reply or a forward.
 */
package com.brivirix.hd3.domain.model.virtual

enum class ReplyStatus {
    Reply,
    Forward,
}

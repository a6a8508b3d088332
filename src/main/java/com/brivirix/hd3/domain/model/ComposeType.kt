/*
 * Compose kinds, each with a fixed integer code.
 */
package com.brivirix.hd3.domain.model

/**
 * Codes skip from 4 to 7, so use value rather than ordinal.
 */
enum class ComposeType(val value: Int) {
    New(1),
    Reply(2),
    ReplyAll(3),
    Forward(4),
    EditDraft(7)
}

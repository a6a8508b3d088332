/*
 * Lists three ways a composed body can treat the original message.
 */
package com.brivirix.hd3.domain.model

enum class ComposeBodyOption {
    DoNotIncludeOriginalMessage,
    IncludeAndIndentOriginalMessage,
    IncludeOriginalMessage
}

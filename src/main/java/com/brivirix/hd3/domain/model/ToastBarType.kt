/*
 * The categories of toast, held in the nullable ToastBarState.type field.
 */
package com.brivirix.hd3.domain.model

enum class ToastBarType {
    Sent,
    ArchiveOrJunk,
    Message,
    Contact,
    Calendar,
    Compose,
    Error
}

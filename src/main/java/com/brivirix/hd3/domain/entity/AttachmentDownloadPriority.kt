/*
 * Maps each download priority level to an integer from -1 (None) up to 2 (Foreground).
 */
package com.brivirix.hd3.domain.entity

enum class AttachmentDownloadPriority(val value: Int) {
    None(-1),
    Background(0),
    SendMail(1),
    Foreground(2),
}

/*
 * Distinguishes attachments belonging to an email from those belonging to an event.
 */
package com.brivirix.hd3.domain.model

enum class AttachmentType {
    Email, Event
}

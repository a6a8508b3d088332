/*
 * Joins an owner item id and an attachment id into one reference string and splits it again at the
 * last colon. Parsing "a:b:c" gives ("a:b", "c"), so only the owner id may contain the separator.
 * A reference with no colon, or one that starts with it, gives null.
 */
package com.brivirix.hd3.api.ews

/**
 * How an EWS attachment is found again: its file reference names the item that holds it and the
 * attachment's own id.
 */
object EWSAttachmentUtils {
    private const val SEPARATOR = ":"

    class FileReference {
        /** "<owner item id>:<attachment id>". */
        fun build(ownerItemId: String, attachmentId: String): String = ownerItemId + SEPARATOR + attachmentId

        /** The owner item id and the attachment id of a reference [build] made. */
        fun parse(reference: String): Pair<String, String>? =
            reference.lastIndexOf(SEPARATOR).takeIf { it > 0 }?.let { reference.substring(0, it) to reference.substring(it + 1) }
    }
}

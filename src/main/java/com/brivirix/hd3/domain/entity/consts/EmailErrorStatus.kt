package com.brivirix.hd3.domain.entity.consts

/**
 * Error states of an outgoing message.
 */
object EmailErrorStatus {
    /**
     * This is a bitfield where zero means neither the failed nor the in-progress bit is set.
     */
    const val FLAG_ERROR_NONE = 0

    /**
     * Set if the send failed
     */
    const val FLAG_ERROR_SEND_FAILED = 1

    /**
     * Set when the mail is into the OUTBOX folder by OutgoingQueue.
     */
    const val FLAG_ERROR_SEND_IN_PROGRESS = 1 shl 1
}

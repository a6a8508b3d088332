/*
 * Reads a packed `Int` of message flags one bit at a time: reply, forward, invite, response, SMS,
 * S/MIME, IRM, RSS and newsletter. Each method masks `value` and has no state or order of calls.
 */
package com.brivirix.hd3.domain.status

@JvmInline
value class ConversationFlag(val value: Int) {


    fun isFlaggedReplied(): Boolean {
        return value and (1 shl 2) == (1 shl 2)
    }

    fun isFlaggedReplyAll(): Boolean {
        return value and (1 shl 3) == (1 shl 3)
    }

    fun isFlaggedForwarded(): Boolean {
        return value and (1 shl 4) == (1 shl 4)
    }

    fun isFlaggedCancelInvite(): Boolean {
        return value and (1 shl 6) == (1 shl 6)
    }

    fun isFlaggedResponseStatus(): Boolean {
        // `7 shl 7` covers bits 7–9 (accepted, tentative, declined); for example, a value of 256
        // (bit 8) returns true.
        val mask = (7 shl 7)
        return value and mask != 0
    }

    fun isFlaggedCalendarInvite(): Boolean {
        return value and (1 shl 5) == (1 shl 5)
    }

    fun isFlaggedCalendarStatus(): Boolean {
        // `15 shl 6` spans bits 6–9, so either a cancelled invite or any response makes this true.
        return value and (15 shl 6) != 0
    }

    fun isFlaggedSMS(): Boolean {
        val mask = (1 shl 10)
        return value and mask != 0
    }

    fun isFlaggedIRM(): Boolean {
        val mask = (1 shl 13)
        return value and mask != 0
    }

    /**
     * True if either bit 11 (signed) or bit 12 (encrypted) is set, so this combines the two checks
     * below.
     */
    fun isFlaggedSMIME(): Boolean {
        val mask = (1 shl 11)
        if (value and mask != 0) {
            return true
        }
        val secondMask = (1 shl 12)
        return value and secondMask != 0
    }

    fun isFlaggedSingedMessage(): Boolean {
        val mask = (1 shl 11)
        return value and mask != 0
    }

    fun isFlaggedEncryptionMessage(): Boolean {
        val mask = (1 shl 12)
        return value and mask != 0
    }

    fun isNewsLetter(): Boolean {
        return value and (1 shl 24) != 0
    }

    fun isRss(): Boolean {
        return value and (1 shl 17) != 0
    }

    fun isFlaggedResponseAccepted(): Boolean {
        return value and (1 shl 7) != 0
    }

    fun isFlaggedResponseDeclined(): Boolean {
        return value and (1 shl 9) != 0
    }

    fun isFlaggedResponseTentatively(): Boolean {
        return value and (1 shl 8) != 0
    }
}

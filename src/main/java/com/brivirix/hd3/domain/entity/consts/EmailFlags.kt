package com.brivirix.hd3.domain.entity.consts

object EmailFlags {
    /**
     * Set to indicate that we should show the "reply" arrow glyph
     * The reply glyph will be shown only if neither [EmailFlags.FLAG_TYPE_FORWARD] or
     * [EmailFlags.FLAG_INCOMING_MEETING_CANCEL] are set...
     */
    const val FLAG_TYPE_REPLY = 1 shl 0

    /**
     * Set to indicate that we should show the "forward" arrow glyph.
     * The forward glyph will be shown only one of these bits set, but neither of
     * [EmailFlags.FLAG_INCOMING_MEETING_CANCEL] OR [EmailFlags.FLAG_TYPE_REPLY] are set...
     */
    const val FLAG_TYPE_FORWARD = 1 shl 1

    /**
     * Mask to test for any of the above flags
     */
    const val FLAG_TYPE_MASK = FLAG_TYPE_REPLY or FLAG_TYPE_FORWARD

    /**
     * Set to indicate that we should show the "invite" icon
     */
    const val FLAG_INCOMING_MEETING_INVITE = 1 shl 2

    /**
     * Set to indicate that we should show the "cancel" icon
     * Note: this glyph takes precedence over the "forward" icon
     */
    const val FLAG_INCOMING_MEETING_CANCEL = 1 shl 3

    /**
     * Mask to test for any of the incoming meeting flag bits
     */
    const val FLAG_INCOMING_MEETING_MASK =
        FLAG_INCOMING_MEETING_INVITE or FLAG_INCOMING_MEETING_CANCEL

    /**
     * Set to indicate that this meeting request was processed by a local app
     * Outgoing invites or cancels cannot be actioned unless this bit is clear
     */
    const val FLAG_OUTGOING_MEETING_INVITE = 1 shl 4

    /**
     * Marks a meeting cancellation that was created locally (invalid if FLAG_OUTGOING is clear)
     */
    const val FLAG_OUTGOING_MEETING_CANCEL = 1 shl 5

    /**
     * Mask to test for any outgoing request
     */
    const val FLAG_OUTGOING_MEETING_REQUEST_MASK =
        FLAG_OUTGOING_MEETING_INVITE or FLAG_OUTGOING_MEETING_CANCEL

    /**
     * The following flags indicate a meeting response that was sent out. These flags are mutually exclusive.
     * They are only valid when the message is also flagged as a "meeting request", and
     * FLAG_OUTGOING_MEETING_CANCEL is not set
     */
    const val FLAG_OUTGOING_MEETING_ACCEPT = 1 shl 6
    /**
     * Accept, decline and tentative take bits 6 to 8. FLAG_OUTGOING_MEETING_MASK = 504 = 8 + 16 +
     * 32 + 64 + 128 + 256, so it also covers bit 3, the incoming cancel flag, and the outgoing
     * invite and cancel bits.
     */
    const val FLAG_OUTGOING_MEETING_DECLINE = 1 shl 7
    /**
     * Bits 9 to 15, 20 and 29 are not assigned in this object.
     */
    const val FLAG_OUTGOING_MEETING_TENTATIVE = 1 shl 8

    /**
     * Mask covering bits 3 to 8
     */
    const val FLAG_OUTGOING_MEETING_MASK = 504

    /**
     * This Exchange shortcut data was enterprise vault archive message.
     */
    const val FLAG_ENTERPRISE_VAULT_SHORTCUT = 1 shl 16

    /**
     * Quoted text is trimmed from the mail body.
     */
    const val FLAG_NOT_INCLUDE_QUOTED_TEXT = 1 shl 17

    /**
     * This email was sent as a Reply-To to some original.  For UI use only.
     */
    const val FLAG_REPLIED_TO = 1 shl 18

    /**
     * This email was forwarded.  For UI use only.
     */
    const val FLAG_FORWARDED = 1 shl 19

    /**
     * The Message is signed with S/MIME Signature.
     */
    const val FLAG_SMIME_SIGNED = 1 shl 21

    /**
     * The Message is encrypted with S/MIME encryption.
     */
    const val FLAG_SMIME_SECURED = 1 shl 22

    /**
     * Mask for the S/MIME flags
     */
    const val FLAG_SMIME_MASK = FLAG_SMIME_SIGNED.or(FLAG_SMIME_SECURED)

    /**
     * One of InfoPath forms selector item.
     */
    const val FLAG_INFO_PATH_FORM = 1 shl 23

    /**
     * Voice notes.
     */
    const val FLAG_VOICE_NOTES = 1 shl 24

    /**
     * Original sender need to send a new meeting request.
     */
    const val FLAG_INVITATION_SHARING = 1 shl 25

    /**
     * RSS Email
     */
    const val FLAG_RSS = 1 shl 26

    /**
     * Out of office auto-reply.
     */
    const val FLAG_OUT_OF_OFFICE = 1 shl 27

    /**
     * SMS Message
     */
    const val FLAG_SMS = 1 shl 28

    /**
     * Meeting forward
     */
    const val FLAG_MEETING_FORWARD = 1 shl 30

    /**
     * When the user choose the Original meeting, then this bit is set.
     * When the user choose reply, then clear the bit.
     */
    const val FLAG_TYPE_ORIGINAL = Integer.MIN_VALUE

    /**
     * This holds 1, the same value as FLAG_TYPE_REPLY, so a bit test on a flags value cannot tell
     * the two apart. FLAG_TYPE_ORIGINAL is bit 31, so any flags value with it set is negative;
     * test it with and, not with a sign check.
     */
    const val FLAG_TYPE_REPLY_ALL = 1
}

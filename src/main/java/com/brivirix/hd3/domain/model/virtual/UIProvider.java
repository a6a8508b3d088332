package com.brivirix.hd3.domain.model.virtual;

/**
 * Holds constant groups. Flag and capability values are single-bit masks combined with OR and
 * tested with AND, so each must be a distinct power of two. Sending state and priority are plain
 * enumerated ints, not bits, and must not be OR-ed together.
 */
public class UIProvider {

    /**
     * SendingState for a particular conversation.
     *
     * <p><u>Type</u>: INT</p>
     */
    public static final class ConversationSendingState {
        /**
         * The conversation has not recently been attempted to be sent, or
         * this conversation is not available on this device.
         */
        public static final int OTHER = 0;
        /**
         * A send or reply has been initiated on the conversation, but has not yet
         * actually been sent out.
         */
        public static final int SENDING = 2;
        /**
         * Sending the conversation has failed.
         */
        public static final int SEND_ERROR = -1;
        /**
         * A send or reply has been queued on the device.
         */
        public static final int QUEUED = 1;
        /**
         * A send or reply has been sent.
         */
        public static final int SENT = 3;
    }

    /**
     * Valid Priority for a particular conversation
     *
     * <p><u>Type</u>: INT</p>
     */
    public static final class ConversationPriority {
        /**
         * The conversation is high priority
         */
        public static final int HIGH = 1;
        /**
         * The conversation is normal priority
         */
        public static final int NORMAL = 2;
        /**
         * The conversation is low priority
         */
        public static final int LOW = 3;
    }

    /**
     * Valid flags for conversations.
     *
     * <p><u>Type</u>: INT</p>
     */
    public static final class ConversationFlags {


        /**
         * Indicates whether the conversation has been replied to.
         */
        public static final int REPLIED = 0x0004;

        /**
         * Indicates whether the conversation has been replied to all.
         */
        public static final int REPLIED_ALL = 0x0008;

        /**
         * Indicates whether the conversation has been forwarded.
         */
        public static final int FORWARDED = 0x0010;

        /**
         * This is a calendar invite.
         */
        public static final int CALENDAR_INVITE = 0x0020;
        /**
         * This a calendar invite cancellation notice.
         */
        public static final int CALENDAR_CANCEL = 0x0040;

        /**
         * This is a calendar invit response, and the calendar event is accepted.
         */
        public static final int CALENDAR_RESPONSE_ACCEPTED = 0x0080;

        /**
         * This is a calendar invit response, and the calendar event is maybe.
         */
        public static final int CALENDAR_RESPONSE_TENTATIVELY = 0x0100;

        /**
         * This is a calendar invit response, and the calendar event is decline.
         */
        public static final int CALENDAR_RESPONSE_DECLINED = 0x0200;

        /**
         * This is a SMS message
         */
        public static final int SMS = 0x0400;

        /**
         * This is a signed message
         */
        public static final int SIGNED_MESSAGE = 0x0800;

        /**
         * This is an encrypted message
         */
        public static final int ENCRYPTED_MESSAGE = 0x1000;

        /**
         * This is an protected message
         */
        public static final int PROTECTED_MESSAGE = 0x2000;

        /**
         * This is an send later message
         */
        public static final int DELAY_SCHEDULE_MESSAGE = 0x4000;

        /**
         * This is an message headers
         */
        public static final int HAS_MESSAGE_HEADERS = 0x8000;

        /**
         * This is an EV shortcut message
         */
        public static final int ENTERPRISE_VAULT_SHORTCUT_MESSAGE = 0x10000;

        /**
         * This is an RSS message
         */
        public static final int RSS = 0x20000;

        /**
         * Covers cancellation plus the three response bits, but not CALENDAR_INVITE: 0x0040 |
         * 0x0080 | 0x0100 | 0x0200 = 0x03C0.
         */
        public static final int CALENDAR_STATUS_MASK = (CALENDAR_CANCEL | CALENDAR_RESPONSE_ACCEPTED
                | CALENDAR_RESPONSE_TENTATIVELY | CALENDAR_RESPONSE_DECLINED);

        /**
         * Like CALENDAR_STATUS_MASK but without CALENDAR_CANCEL: 0x0080 | 0x0100 | 0x0200 =
         * 0x0380. A non-zero AND with this mask means some response bit is set.
         */
        public static final int CALENDAR_RESPONSE_STATUS_MASK = (CALENDAR_RESPONSE_ACCEPTED
                | CALENDAR_RESPONSE_TENTATIVELY | CALENDAR_RESPONSE_DECLINED);

        /**
         * This message is chat email type.
         */
        public static final int CHAT_EMAIL = 0x40000;

        /**
         * This message is chat event type.
         */
        public static final int CHAT_EVENT  = 0x80000;

        /**
         * This message is chat channel email type.
         */
        public static final int CHAT_CHANNEL = 0x100000;

        /**
         * This message is chat channel direct message email type.
         */
        public static final int CHAT_DIRECT_MESSAGE = 0x200000;

        /**
         * This message is chat channel multiple direct message email type.
         */
        public static final int CHAT_MULTI_DIRECT_MESSAGE = 0x400000;

        /**
         * Takes the next bit after CHAT_MULTI_DIRECT_MESSAGE. A new flag must use a bit that no
         * other constant here uses.
         */
        public static final int SHARING_FOLDER_INVITATION = 0x800000;

        /**
         * Bit 24 is the highest flag used here. Bits up to 0x40000000 are still free. 0x80000000
         * is the int sign bit, so a flags value using it turns negative.
         */
        public static final int NEWS_LETTER = 0x1000000;
    }

    /**
     * Valid capabilities for a folder.
     *
     * <p><u>Type</u>: INT</p>
     */
    public static final class FolderCapabilities {

        /**
         * Folder content can be synced to the device (i.e: this is not a virtual folder).
         */
        public static final int SYNCABLE = 0x0001;

        /**
         * Folder contains other folders.
         */
        public static final int PARENT = 0x0002;

        /**
         * Moved conversations can enter a folder with this capability.
         */
        public static final int CAN_ACCEPT_MOVED_MESSAGES = 0x0008;

        /**
         * A conversation can be removed from a folder with this capability.  That
         * means that the folder supports an "archive" operation.
         */
        public static final int ARCHIVE = 0x0010;

        /**
         * A conversation in a folder with this capability can be deleted.
         */
        public static final int DELETE = 0x0020;

        /**
         * Conversation from a folder with this capability can be reported as spam.
         */
        public static final int REPORT_SPAM = 0x0040;

        /**
         * A conversation in a folder with this capability can be marked not-spam.
         */
        public static final int MARK_NOT_SPAM = 0x0080;

        /** Muting this folder is a destructive operation. */
        public static final int DESTRUCTIVE_MUTE = 0x100;

        /** This folder supports folder-specific settings. */
        public static final int SUPPORTS_SETTINGS = 0x200;

        /** This folder supports marking conversations as "only important". */
        public static final int ONLY_IMPORTANT = 0x400;

        /**
         * Conversations in this folder should only ever be deleted forever; they should
         * disappear entirely from the user's mail stream.
         */
        public static final int DELETE_ACTION_FINAL = 0x800;

        /**
         * Capability for virtual folder.
         */
        public static final int IS_VIRTUAL = 0x1000;

        /**
         * Takes the next bit after IS_VIRTUAL. Capabilities are OR-ed into one int, so values must
         * not overlap.
         */
        public static final int REPORT_PHISHING = 0x2000;

        public static final int ALLOWS_REMOVE_CONVERSATION = 0x4000;

        public static final int MULTI_MOVE = 0x8000;

        public static final int ALLOWS_MOVE_TO_INBOX = 0x10000;

        /**
         * The highest capability bit shown. The next free value is 0x40000.
         */
        public static final int EDITABLE_SERVER_SEARCH = 0x20000;
    }
}

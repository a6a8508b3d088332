package com.brivirix.hd3.domain.status;

/**
 * Each capability is a distinct power of two, from 1 up to 134217728 (1 << 27), so a set of
 * capabilities packs into one int. Test a capability with (flags & CAP) != 0. For example,
 * SYNCABLE_FOLDERS | ARCHIVE is 1 | 8 = 9.
 */
public class AccountCapabilities {

    /**
     * capability id for syncable account.
     */
    public static final int SYNCABLE_FOLDERS = 1;

    /**
     * capability id for authentication mechanism.
     */
    public static final int IMAP_OAUTH2 = 2 ;

    /**
     * capability id for supporting retrieving all mime from IMAP server.
     */
    public static final int SUPPORT_MIME_FETCH = 4;

    /**
     * Archive Implicit Capability.
     */
    public static final int ARCHIVE = 8;

    /**
     * capability id for creating SMS folder.
     */
    public static final int SMS_FOLDER = 16;

    /**
     * capability id for supporting server search.
     */
    public static final int SERVER_SEARCH = 32;

    /**
     * Bit 6 of the mask. It is independent of SERVER_SEARCH (32), so each must be set on its own.
     */
    public static final int FOLDER_SERVER_SEARCH = 64;

    /**
     * capability id for supporting gmail search.
     */
    public static final int GMAIL_SEARCH = 128;

    /**
     * capability id for synchronizing draft message.
     */
    public static final int DRAFT_SYNCHRONIZATION = 256;

    /**
     * capability id for having multiple from addresses.
     */
    public static final int MULTIPLE_FROM_ADDRESSES = 512;

    /**
     * capability id for implementing smart reply.
     */
    public static final int SMART_REPLY = 1024;

    public static final int LOCAL_SEARCH = 2048;

    /**
     * capability id for loading message body partially.
     */
    public static final int EMPTY_BODY = 4096;

    /**
     * capability id for supporting multiple folders per conversation.
     */
    public static final int MULTIPLE_FOLDERS_PER_CONV = 8192;

    public static final int UNDO = 16384;

    /**
     * capability id for supporting remote draft message.
     */
    public static final int REMOTE_DRAFT = 32768;

    /**
     * capability id for supporting smart send.
     */
    public static final int SUPPORT_INLINE_SMART_SEND = 65536;

    /**
     * capability id for emptying junk (spam) folder.
     */
    public static final int EMPTY_JUNK = 131072;

    /**
     * capability id for supporting initial conversation limit.
     */
    public static final int INITIAL_CONVERSATION_LIMIT = 262144;

    /**
     * capability id for supporting account that not supported for sending.
     */
    public static final int SENDING_UNAVAILABLE = 524288;

    /**
     * capability id for discarding conversation drafts.
     */
    public static final int DISCARD_CONVERSATION_DRAFTS = 1048576;

    /**
     * capability id for emptying trash folder.
     */
    public static final int EMPTY_TRASH = 2097152;

    /**
     * capability id for supporting auto replies.
     */
    public static final int AUTOMATIC_REPLIES = 4194304;

    public static final int IMAP = 8388608;

    /**
     * capability id for supporting message categories.
     */
    public static final int ADD_CATEGORIES = 16777216;

    public static final int NOTES_SUPPORT = 33554432;

    public static final int IRM_SUPPORT = 67108864;

    /**
     * The next capability must take an unused bit, such as 268435456 (1 << 28). Reusing a value
     * would make two capabilities indistinguishable. Bit 31 would make the int negative.
     */
    public static final int FOLDER_OPERATIONS_SUPPORT = 134217728;
}

package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.consts.MailboxType;

public class VirtualMailbox {
    public static final long COMBINED_ACCOUNT_ID = 0x10000000L;
    /**
     * Decimal form of COMBINED_ACCOUNT_ID (0x10000000 = 268435456). Keep the two in step.
     */
    public static final String COMBINED_ACCOUNT_ID_STRING = "268435456";

    public static String EMAIL_APP_MIME_TYPE;

    public static String combinedMailboxId(int mailboxType) {
        // Bit 60 plus the type. Example: type 3 gives "1152921504606846979".
        return Long.toString((((long) 1) << 60) + (long) mailboxType);
    }

    /**
     * Return the "combined mailbox ID" for a mailbox type.
     */
    public static long combinedMailboxIdToLong(int mailboxType) {
        return AccountEntity.combinedMailboxIdToLong(mailboxType);
    }

    /**
     * @return whether or not {@code mailboxId} has a valid virtual mailbox ID.
     */
    public static boolean isVirtualMailbox(long mailboxId) {
        return MailboxEntity.isVirtualMailbox(mailboxId);
    }

    /**
     * @return whether or not {@code mailboxId} has a valid combined mailbox ID.
     */
    public static boolean isCombinedMailbox(long mailboxId) {
        return MailboxEntity.isCombinedMailbox(mailboxId);
    }

    /**
     * Return the account ID for a "virtual mailbox ID".
     */
    public static long getVirtualMailboxAccountId(long mailboxId) {
        return MailboxEntity.getVirtualMailboxAccountId(mailboxId);
    }

    public static String getVirtualMailboxAccountIdString(long mailboxId) {
        return MailboxEntity.getVirtualMailboxAccountIdString(mailboxId);
    }

    /**
     * Return the mailbox type for a "virtual mailbox ID".
     */
    public static int getVirtualMailboxType(long mailboxId) {
        return MailboxEntity.getVirtualMailboxType(mailboxId);
    }

    /**
     * Account ID goes in the upper 32 bits and type in the lower. Example: account 5, type 3 gives
     * 21474836483. The type is added, not OR-ed, so it must stay within 0..2^32-1 to leave the
     * account bits intact.
     */
    public static long getVirtualMailboxId(long accountId, int type) {
        long virtualMailboxId = accountId;
        virtualMailboxId = (virtualMailboxId << 32) + type;
        return virtualMailboxId;
    }

    public static boolean isCombinedAccountId(long accountId) {
        return COMBINED_ACCOUNT_ID == accountId;
    }

    /**
     * Returns false for any ID that is not virtual.
     */
    public static boolean isInboxCategory(long mailboxId) {
        if (isVirtualMailbox(mailboxId)) {
            int type = getVirtualMailboxType(mailboxId);

            return MailboxType.isInboxCategory(type);
        }

        return false;
    }

    /**
     * Unlike isInboxCategory, this does no virtual-mailbox check first. The type bits are read
     * from any ID.
     */
    public static boolean isChat(long mailboxId) {
        int type = getVirtualMailboxType(mailboxId);

        return MailboxType.isChat(type);
    }

    public static boolean isChatRoom(long mailboxId) {
        int type = getVirtualMailboxType(mailboxId);

        // chat room mailbox type
        return type == 32;
    }

    public static boolean isChatChannel(long mailboxId) {
        int type = getVirtualMailboxType(mailboxId);

        // chat channel mailbox type
        return type == 41;
    }
}

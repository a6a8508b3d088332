package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.entity.NoteEntity;
import com.brivirix.hd3.domain.entity.TaskEntity;

/**
 * Kinds start at 1; 0 is not a kind.
 */
public class MailboxKind {

    /**
     * Specifies that this mailbox is used to hold mail that can be accessed using a mail
     * application.
     *
     * See {@link MessageEntity}
     */
    public static final int KIND_EMAIL = 1;

    /**
     * Specifies that this mailbox is used to hold calendar event records
     */
    public static final int KIND_CALENDAR = 2;

    /**
     * Specifies that this mailbox is used to hold contact records.
     */
    public static final int KIND_CONTACTS = 3;

    /**
     * Specifies that this mailbox is used to hold task records.
     *
     * See {@link TaskEntity#getAuthority()}
     */
    public static final int KIND_TASKS = 4;

    /**
     * Specifies that this mailbox is used to hold note records.
     *
     * Please see {@link NoteEntity#getAuthority()}
     */
    public static final int KIND_NOTES = 5;

    /**
     * Specifies that this mailbox is used to hold shared calendar event records
     */
    public static final int KIND_SHARED_CALENDAR = 6;

    /**
     * The provider kind which holds chat messages
     */
    public static final int KIND_CHAT = 7;

    /**
     * Specifies that this mailbox is used to hold contact records for edit all in one address book
     */
    public static final int KIND_ALL_IN_ONE_CONTACTS = 8;

    /**
     * Only kinds 1 to 5 have an authority. Shared calendar, chat, all-in-one contacts and unknown
     * kinds throw. Calendar and contacts use the platform providers' authorities.
     */
    public static String getAuthority(int mailboxKind) {
        if (mailboxKind == KIND_EMAIL) {
            return MessageEntity.Companion.getAuthority();
        } else if (mailboxKind == KIND_CALENDAR) {
            return "com.android.calendar";
        } else if (mailboxKind == KIND_CONTACTS) {
            return "com.android.contacts";
        } else if (mailboxKind == KIND_TASKS) {
            return TaskEntity.getAuthority();
        } else if (mailboxKind == KIND_NOTES) {
            return NoteEntity.getAuthority();
        }

        throw NPDebug.shouldNotBeHere();
    }

    /**
     * Inverse of getAuthority, matched case-insensitively. An unknown authority or null throws, so
     * getKind(getAuthority(k)) round-trips only for kinds 1 to 5.
     */
    public static int getKind(String uriAuthority) {
        if (MessageEntity.Companion.getAuthority().equalsIgnoreCase(uriAuthority)) {
            return MailboxKind.KIND_EMAIL;
        } else if ("com.android.calendar".equalsIgnoreCase(uriAuthority)) {
            return MailboxKind.KIND_CALENDAR;
        } else if ("com.android.contacts".equalsIgnoreCase(uriAuthority)) {
            return MailboxKind.KIND_CONTACTS;
        } else if (TaskEntity.getAuthority().equalsIgnoreCase(uriAuthority)) {
            return MailboxKind.KIND_TASKS;
        } else if (NoteEntity.getAuthority().equalsIgnoreCase(uriAuthority)) {
            return MailboxKind.KIND_NOTES;
        }

        throw NPDebug.shouldNotBeHere();
    }

}

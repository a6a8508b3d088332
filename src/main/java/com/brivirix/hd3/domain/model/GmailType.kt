/*
 * GmailFolder.getFolderType's when covers every entry without an else, so adding an entry here
 * needs a new branch there to compile.
 */
package com.brivirix.hd3.domain.model

/**
 * The kinds of folder a Google account has: Gmail labels (system or user), All Mail, and the
 * calendar, contact, task and note folders.
 */
enum class GmailType {
    MailSystem,
    MailUser,
    AllMail,
    Calendar,
    UserCalendar,
    Contacts,
    OtherContacts,
    Tasks,
    UserTasks,
    Notes;

    /** True for the kinds that hold mail. */
    fun isMail(): Boolean = this == MailSystem || this == MailUser || this == AllMail
}

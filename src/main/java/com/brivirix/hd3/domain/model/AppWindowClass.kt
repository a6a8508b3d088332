/*
 * Enumerates nineteen window kinds the app distinguishes, covering mail, contacts, events, chat,
 * notes, settings and account setup.
 */
package com.brivirix.hd3.domain.model

enum class AppWindowClass {
    Main,
    Compose,
    OAuth,
    Settings,
    AddAccount,
    ContactEdit,
    ContactDetail,
    EventEdit,
    MailViewer,
    Signature,
    Updates,
    EmlViewer,
    Expired,
    ServerRule,
    NoteViewer,
    ManageSenders,
    ReminderAlerts,
    MessageDetailInfo,
    ChatDetail,
}

/*
 * Names fourteen EAS command kinds covering mail, meetings, sync, folders, fetches and device
 * updates.
 */
package com.brivirix.hd3.domain.model

enum class EasCommandType {
    SendMail,
    DeleteMail,
    MeetingResponseItems,
    SyncItems,
    FolderManage,
    FetchItem,
    FetchEvent,
    FetchCalendar,
    FetchSMIME,
    FetchSend,
    FetchShareCalendarInvite,
    FetchMMIME,
    NfalUpdateAccountDevice,
    UrgencyStop,
}

/*
 * Maps each DAV folder type to an integer folder type. UserCalendar and WebCalendar both give 70.
 * The when has no else branch, so a new enum value needs its own branch.
 */
@file:JvmName("JobImapFolderHierarchyKt")

package com.brivirix.hd3.api.imap.job

import com.rework.foundation.model.calcarddav.DavFolderType

fun DavFolderType.toEasType(): Int {
    return when (this) {
        DavFolderType.Calendar -> 65
        DavFolderType.UserCalendar -> 70
        DavFolderType.Contacts -> 66
        DavFolderType.UserContacts -> 80
        DavFolderType.WebCalendar -> 70
    }
}

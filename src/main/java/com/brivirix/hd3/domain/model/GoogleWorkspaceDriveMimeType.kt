/*
 * Lists Google Workspace and CalDAV link MIME types so that a file's MIME string can be tested for
 * membership.
 */
package com.brivirix.hd3.domain.model

enum class GoogleWorkspaceDriveMimeType(val mimeType: String) {
    Document("application/vnd.google-apps.document"),
    Spreadsheet("application/vnd.google-apps.spreadsheet"),
    Presentation("application/vnd.google-apps.presentation"),
    Drawing("application/vnd.google-apps.drawing"),
    Jam("application/vnd.google-apps.jam"),
    Script("application/vnd.google-apps.script"),
    Map("application/vnd.google-apps.map"),
    CalDavLinkFile("application/caldav-file-link");

    companion object {
        @JvmStatic
        fun contain(mimeType: String): Boolean {
            // Exact, case-sensitive match against each constant, so any unlisted string, or one
            // differing only in case, returns false.
            return values().find { it.mimeType == mimeType } != null
        }
    }
}

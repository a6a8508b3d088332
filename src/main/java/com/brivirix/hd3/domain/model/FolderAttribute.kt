package com.brivirix.hd3.domain.model

/**
 * IMAP and EAS folders share DefaultAttr.
 */
enum class FolderAttribute {
    DefaultAttr, // IMAP, EAS

    GmailAttr, // Gmail

    WebDavAttr // WebDav
}

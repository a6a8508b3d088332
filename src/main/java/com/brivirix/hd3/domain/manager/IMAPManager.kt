package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.LocalNote
import com.brivirix.hd3.domain.model.NoteUploadResult
import java.io.Closeable

/**
 * Closeable, so wrap usage in use { } to make sure close runs. findImapPrefix may return null.
 */
interface IMAPManager : Closeable {
    /**
     * Upload this note item to IMAP server.
     */
    fun uploadItem(item: LocalNote): com.brivirix.hd3.domain.model.NoteUploadResult?

    fun findImapPrefix(): String?

    /**
     * If Local Note And server id not contains prefix, add new prefix
     */
    fun createImapServerId(prefix: String?, serverId: String?): String?
}

/*
 * Turns each AddElement into a new LocalNote, in list order. Subject, body and client id are read
 * through null-safe chains, so any missing part becomes null rather than failing.
 */
@file:JvmName("JobImapAddNoteKt")

package com.brivirix.hd3.api.imap.job

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.domain.model.LocalNote

internal fun List<AddElement>.toNotes(): List<LocalNote> {
    val newNotes = mutableListOf<LocalNote>()

    for (change in this) {
        val subject = change.mApplicationData?.mNotes?.mSubject?.value()
        val body = change.mApplicationData?.mBody?.mData?.value()
        // The creation time is the moment of conversion, not a value from the request.
        val createdTime = System.currentTimeMillis()
        val clientId = change.mClientId?.value()
        val localNotes = LocalNote(-1, null, null, subject, body, createdTime,
                clientId = clientId)

        newNotes.add(localNotes)
    }
    return newNotes
}

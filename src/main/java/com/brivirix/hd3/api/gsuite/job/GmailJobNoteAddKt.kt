/*
 * Converts AirSync add elements into LocalNote objects, one per element and in the same order,
 * taking the subject, body and client ID where present.
 */
@file:JvmName("GmailJobNoteAddKt")

package com.brivirix.hd3.api.gsuite.job

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.domain.model.LocalNote

internal fun List<AddElement>.toNotes(): List<LocalNote> {
    val localNotes = mutableListOf<LocalNote>()

    for (addElement in this) {
        val subject = addElement.mApplicationData?.mNotes?.mSubject?.value()
        val body = addElement.mApplicationData?.mBody?.mData?.value()
        // Every converted note gets id -1 and the current time in milliseconds.
        val localNote = LocalNote(-1, null, null, subject, body, System.currentTimeMillis(), clientId = addElement.mClientId?.value())
        localNotes.add(localNote)
    }

    return localNotes
}

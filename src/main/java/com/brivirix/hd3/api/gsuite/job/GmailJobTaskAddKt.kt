/*
 * Builds a Google Tasks Task from AirSync task properties and an optional body, for both the add
 * and update jobs. Status, title, due date and completion date are copied from the properties. The
 * updated time is set to the current time, and the notes come from the body, trimmed to a maximum
 * length.
 */
@file:JvmName("GmailJobTaskAddKt")

package com.brivirix.hd3.api.gsuite.job

import com.google.api.services.tasks.model.Task
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.BodyElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.TypeElement
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.brivirix.hd3.domain.utils.HtmlToTextConverter

fun ApplicationDataElement.TasksProperties.toGoogleTask(body: BodyElement?): Task {
    val result = Task()
    // A missing complete flag counts as not complete, so the status becomes "needsAction".
    val isCompleted = mComplete?.booleanValue() ?: false
    result.status = if (isCompleted) {
        // COMPLETED
        "completed"
    } else {
        // NEEDS-ACTION
        "needsAction"
    }
    // A missing subject gives an empty title.
    val subject = mSubject?.value() ?: ""

    result.title = subject
    result.due = mDueDate?.value()
    // The updated time is always the moment of conversion, never a value from the AirSync data.
    result.updated = DateTimeUtils.convertToEasDateTime3339(System.currentTimeMillis())
    result.completed = mDateCompleted?.value()
    if (body != null) {
        // An HTML body is converted to plain text; any other body type is used as it is, and null
        // data becomes "".
        val noteSource = if (body.mType?.value() == TypeElement.HTML.value()) {
             HtmlToTextConverter.convertHtmlToPlainText(body.mData.value())
        } else {
            body.mData.value() ?: ""
        }
        result.notes = noteSource
        // Keep at most 4096 characters of the notes
        if (result.notes.isNotEmpty() && result.notes.length > 4096) {
            // For example, a 5000 character note keeps its first 4096 characters, while a 300
            // character note stays whole.
            val taskNote = result.notes.substring(0, 4096)
            result.notes = taskNote
        } else {
            result.notes = result.notes
        }
    }
    return result
}

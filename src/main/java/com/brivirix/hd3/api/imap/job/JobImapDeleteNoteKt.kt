/*
 * Holds a shared one-element flag array containing DELETED for marking messages.
 */
@file:JvmName("JobImapDeleteNoteKt")

package com.brivirix.hd3.api.imap.job

import com.brivirix.hd3.domain.utils.mime.mail.Flag

val FLAG_LIST_DELETE = arrayOf(Flag.DELETED)

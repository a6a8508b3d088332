/*
 * Parcelable pairing a sender's email with the message's clear text.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class SoriMessage(
    val senderEmail: String,
    val clearText: String
) : Parcelable

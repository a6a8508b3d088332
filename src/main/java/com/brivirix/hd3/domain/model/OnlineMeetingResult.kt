package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable

/**
 * A meeting as an online meeting service created it: its id there, the code and link to join it,
 * the host's link and the password (empty or null when there is none).
 */
data class OnlineMeetingResult(
    val id: Long,
    val meetingCode: String,
    val joinUrl: String,
    val hostUrl: String,
    val password: String?,
    val extraData: String?
) : Parcelable

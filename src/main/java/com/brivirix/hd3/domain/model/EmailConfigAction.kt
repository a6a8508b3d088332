/*
 * Immutable, parcelable settings for an email action: its order type, account, folder and view
 * options.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable

/**
 * Only folderPermission is nullable.
 */
data class EmailConfigAction(
    val type: EmailActionOrderType,
    val useFocused: Boolean,
    val accountId: Long,
    val accountProtocolType: Int,
    val folderId: Long,
    val folderType: Int,
    val useEditSubject: Boolean,
    val threadView: Boolean,
    val useResend: Boolean,
    val folderPermission: NxFolderPermission?
) : Parcelable

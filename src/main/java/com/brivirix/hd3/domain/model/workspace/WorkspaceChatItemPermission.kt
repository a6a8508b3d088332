package com.brivirix.hd3.domain.model.workspace

import com.rework.foundation.platform.Parcelable

/**
 * Holds mutable per-message permission flags, all true by default, which createWorkspacePermission
 * replaces with an all-false set for archived rooms.
 */
data class WorkspaceChatItemPermission(
    var canWrite: Boolean = true,
    var canModify: Boolean = true,
    var canReply: Boolean = true,
    var canDelete: Boolean = true,
    var canReaction: Boolean = true,
    var canOpenComment: Boolean = true
): Parcelable

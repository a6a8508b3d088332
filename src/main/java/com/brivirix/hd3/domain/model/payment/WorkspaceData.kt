/*
 * Pairs whether an account is connected with its workspace list.
 */
package com.brivirix.hd3.domain.model.payment

import com.rework.foundation.platform.Parcelable

data class WorkspaceData(
    val connectedAccount: Boolean,
    val workspaceList: List<WorkspaceInfo>
) : Parcelable

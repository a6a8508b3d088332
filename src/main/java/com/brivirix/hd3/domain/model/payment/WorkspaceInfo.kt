/*
 * Combines one workspace's payment status, the user's group type, the workspace itself and
 * product, billing and icon details in one Parcelable value.
 */
package com.brivirix.hd3.domain.model.payment

import com.rework.foundation.platform.Parcelable

data class WorkspaceInfo(
    val isActive: Boolean,
    val paymentStatus: WorkspaceStatus,
    val groupType: WorkspaceGroupType,
    val workspace: PaymentWorkspace,
    val userEmail: String?,
    val productName: String,
    val paymentType: String,
    val nextBillData: String?,
    val icon_url: String?
) : Parcelable

/*
 * Describes a workspace user; only type is a var, so it can be reassigned after construction.
 */
package com.brivirix.hd3.domain.model.payment

import com.rework.foundation.platform.Parcelable

data class WorkspaceUser(
    val name: String,
    val email: String,
    var type: PaymentType,
    val productName: String,
    val photoUrl: String?
) : Parcelable

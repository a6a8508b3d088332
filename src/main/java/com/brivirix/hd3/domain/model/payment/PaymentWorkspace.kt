/*
 * Pairs a workspace id with its name as a Parcelable value.
 */
package com.brivirix.hd3.domain.model.payment

import com.rework.foundation.platform.Parcelable

data class PaymentWorkspace(
    val id: Int,
    val name: String,
): Parcelable

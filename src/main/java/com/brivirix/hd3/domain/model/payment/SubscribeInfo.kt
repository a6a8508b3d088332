/*
 * Carries a single subscription status flag as a Parcelable value.
 */
package com.brivirix.hd3.domain.model.payment

import com.rework.foundation.platform.Parcelable

data class SubscribeInfo(val status: Boolean) : Parcelable

/*
 * Parcelable contact summary keyed by id and lookUpKey; photoId defaults to 0 and the email list
 * to null.
 */
package com.brivirix.hd3.domain.model.contact

import com.rework.foundation.platform.Parcelable

data class SystemContactListItem(
    val id: Long,
    val name: String?,
    val photoId: Long = 0,
    val lookUpKey: String,
    val jobTitle: String?,
    val company: String?,
    val department: String?,
    val emailList: List<String>? = null
) : Parcelable

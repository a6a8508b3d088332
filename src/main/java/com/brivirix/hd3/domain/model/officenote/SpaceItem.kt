/*
 * Models a space as a BaseItem whose isSpace defaults to true, the opposite default from PageItem.
 * It adds a space type and a role value.
 */
package com.brivirix.hd3.domain.model.officenote

import com.rework.foundation.platform.Parcelable
import com.rework.foundation.service.officenote.model.OfficeNoteRole
import com.rework.foundation.service.officenote.model.OfficeNoteSpaceType

data class SpaceItem(
    override val uid: String,
    override val name: String?,
    override val isSpace: Boolean = true,
    val type: OfficeNoteSpaceType,
    val role: OfficeNoteRole
) : BaseItem(
    uid,
    name,
    isSpace
), Parcelable

/*
 * A parcelable label whose color is stored as text. create converts an Int color to hex before
 * storing it.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.extension.toHexColor
import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

import java.util.Locale

@Parcelize
data class Label(
    val id: Long,
    val name: String,
    val color: String,
) : Parcelable {

    companion object {
        fun create(id: Long, name: String, color: Int): Label {
            return Label(id, name, color.toHexColor())
        }
    }

    /**
     * Names must match exactly, but colors match ignoring case, so "#AB12CD" equals "#ab12cd".
     * hashCode lowercases the color to stay consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Label) return false

        return id == other.id &&
            name.equals(other.name) &&
            color.equals(other.color, true)
    }

    override fun hashCode(): Int {
        var result = id.hashCode() * 31
        result += name.hashCode() * 31
        result += color.lowercase(Locale.ROOT).hashCode()
        return result
    }
}

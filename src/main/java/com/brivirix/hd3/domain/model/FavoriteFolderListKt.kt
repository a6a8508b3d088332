/*
 * Adds one FavoriteFolder per type: a missing entry gives order -1, not favorite, and an entry
 * that does not split into exactly two parts adds nothing.
 */
@file:JvmName("FavoriteFolderListKt")

package com.brivirix.hd3.domain.model

import com.brivirix.hd3.utils.PackedString

internal fun addItem(items: MutableList<FavoriteFolderList.FavoriteFolder>, packed: PackedString, type: Int) {
    val info = packed.get("$type")
    if (info == null) {
        items.add(FavoriteFolderList.FavoriteFolder(type, -1))
    } else {
        val values = info.split(",")
        if (values.size == 2) {
            val favorite = values[0].toBoolean()
            // toBoolean is true only for "true" in any case, and a non-numeric order throws
            // NumberFormatException.
            val order = values[1].toInt()

            items.add(FavoriteFolderList.FavoriteFolder(type, order, favorite))
        }
    }
}

/*
 * Parses a packed string of per-mailbox-type favorite settings into FavoriteFolder entries, lets
 * callers change them, and writes them back in the same format. The constructor calls addItem for
 * twelve fixed types, then sorts by order. After that, update and findItem look entries up by
 * type, build writes each entry as "favorite,order" under its type key, and createDefault produces
 * the starting string.
 */
package com.brivirix.hd3.domain.model

import com.google.common.primitives.Ints
import com.brivirix.hd3.domain.ReworkSpec
import com.brivirix.hd3.utils.PackedString

/**
 * Favorite folder type list.
 * 즐겨찾기 폴더 목록.
 */
class FavoriteFolderList(
    protocolType: Int,
    favoriteIds: String?
) {
    /**
     * Sorted by order only once, in init; update changes order values without re-sorting.
     */
    val items = mutableListOf<FavoriteFolder>()

    init {
        val favorites = PackedString(favoriteIds)

        // Keys are mailbox types
        addItem(items, favorites, 12)
        addItem(items, favorites, 10)
        addItem(items, favorites, 9)
        addItem(items, favorites, 0)
        addItem(items, favorites, 5)
        addItem(items, favorites, 13)
        addItem(items, favorites, 7)
        addItem(items, favorites, 6)
        addItem(items, favorites, 3)
        addItem(items, favorites, 4)
        addItem(items, favorites, 11)
        addItem(items, favorites, 19)

        // The sort is stable, so types absent from the input, all at order -1, keep their addItem
        // sequence ahead of the rest.
        items.sort()
    }

    /**
     * Does nothing for an unknown type; a null order keeps the current order while the flag still
     * changes.
     */
    fun update(type: Int, favorites: Boolean, order: Int?) {
        items.find { it.type == type }?.let {
            it.favorite = favorites
            order?.let { order ->
                it.order = order
            }
        }
    }

    fun build(): String {
        val builder = PackedString.Builder()
        items.forEach {
            // E.g. type 10 with favorite true and order 1 is stored as key "10", value "true,1";
            // absent types are written with order -1.
            builder.put("${it.type}", "${it.favorite},${it.order}")
        }

        return builder.toString()
    }

    override fun toString(): String {
        val sb = StringBuilder()
        items.forEach { sb.append("$it,") }

        return sb.toString()
    }

    fun findItem(mailboxType: Int): FavoriteFolder? {
        return items.find { it.type == mailboxType }
    }

    companion object {
        /**
         * Favorite의 기본값을 설정할 수 있음
         */
        @ReworkSpec("Favorite 의 기본값을 설정할 수 있음")
        @JvmStatic
        fun createDefault(protocolType: Int): String {
            val builder = PackedString.Builder()
            // Orders run 0 to 11 in put sequence, which differs from the sequence init reads types
            // in; the init sort yields this one.
            var order = 0
            builder.put("12", "${false},${order++}")
            builder.put("10", "${true},${order++}")
            builder.put("9", "${true},${order++}")
            // Only type 0 depends on protocolType: not a favorite when it is 3, a favorite
            // otherwise.
            if (protocolType == 3) {
                builder.put("0", "${false},${order++}")
            } else {
                builder.put("0", "${true},${order++}")
            }
            builder.put("3", "${true},${order++}")
            builder.put("5", "${true},${order++}")
            builder.put("4", "${false},${order++}")
            builder.put("6", "${true},${order++}")
            builder.put("13", "${false},${order++}")
            builder.put("7", "${false},${order++}")
            builder.put("11", "${true},${order++}")
            builder.put("19", "${true},${order++}")

            return builder.toString()
        }
    }

    /**
     * Equality and hashCode use type alone, while compareTo uses order, so entries with equal
     * order compare as 0 without being equal.
     */
    data class FavoriteFolder(
        val type: Int,
        var order: Int = 0,
        var favorite: Boolean = false,
        val id: Long = 0L,
    ) : Comparable<FavoriteFolder> {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as FavoriteFolder

            if (type != other.type) return false

            return true
        }

        override fun hashCode(): Int {
            return type
        }

        override fun compareTo(other: FavoriteFolder): Int {
            return Ints.compare(order, other.order)
        }
    }
}

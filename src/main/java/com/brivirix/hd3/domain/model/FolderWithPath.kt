/*
 * Pairs a folder with a presence flag and a path. Sorting puts present folders first, then
 * compares folder names ignoring case, with a null name treated as empty, and equal objects
 * compare as zero.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.model.virtual.Folder

data class FolderWithPath(val folder: Folder, val isPresent: Boolean, var pathName: String) : Comparable<FolderWithPath> {

    override fun compareTo(other: FolderWithPath): Int {
        if (this.equals(other)) {
            return 0
        }
        val p1 = isPresent
        val p2 = other.isPresent

        if (p1 != p2) {
            return if (p1) -1 else 1
        }

        val name1 = folder.name ?: ""
        val name2 = other.folder.name ?: ""
        return name1.compareTo(name2, true)
    }
}

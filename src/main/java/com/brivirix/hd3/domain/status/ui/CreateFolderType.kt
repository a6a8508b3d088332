/*
 * Converts stored ordinals, given as an Int or a numeric string, to the folder choice used when
 * creating a folder.
 */
package com.brivirix.hd3.domain.status.ui

enum class CreateFolderType {
    LastSavedFolder,
    UserSelectedFolder;

    companion object {
        @JvmStatic
        fun of(value: Int): CreateFolderType {
            // Negative values fall back to LastSavedFolder, and only the Int overload has this
            // fallback.
            if (value < 0) {
                return LastSavedFolder
            }

            return values()[value]
        }

        @JvmStatic
        fun of(value: String): CreateFolderType {
            return values()[Integer.parseInt(value)]
        }
    }
}

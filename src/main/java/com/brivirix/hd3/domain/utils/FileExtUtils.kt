/*
 * Filename helpers that read, swap or re-punctuate the text after the last dot. All three apply
 * one rule: a dot counts only if it is neither the first nor the last character. So names like
 * ".bashrc" or "draft." are treated as having no extension.
 */
package com.brivirix.hd3.domain.utils

import java.util.Locale

class FileExtUtils {
    companion object {
        @JvmStatic
        fun getFilenameExtension(fileName: String?): String? {
            if (fileName.isNullOrEmpty()) {
                return null
            }

            val lastDot = fileName.lastIndexOf('.')
            // For example, "Report.PDF" gives "pdf"; lowercasing uses the default locale.
            return if (lastDot > 0 && lastDot < fileName.length - 1) {
                fileName.substring(lastDot + 1).lowercase(Locale.getDefault())
            } else {
                null
            }
        }

        @JvmStatic
        fun changeFileExtension(fileName: String?, ext: String): String? {
            if (fileName.isNullOrEmpty()) {
                // Null or empty input comes back as given, not as null.
                return fileName
            }

            val lastDot = fileName.lastIndexOf('.')
            return if (lastDot > 0 && lastDot < fileName.length - 1) {
                // The dot is kept, so ext goes without one: "a.txt" with "md" gives "a.md".
                fileName.substring(0, lastDot + 1) + ext
            } else {
                fileName
            }
        }

        /**
         * Replace the last '.' in the filename with [split].
         */
        @JvmStatic
        fun replaceFileNameOfDot(fileName: String?, split: Char = ','): String? {
            if (fileName.isNullOrEmpty()) {
                return fileName
            }

            val lastDot = fileName.lastIndexOf('.')
            if (lastDot > 0 && lastDot < fileName.length - 1) {
                val extension = fileName.substring(lastDot + 1)
                val name = fileName.substring(0, lastDot)

                // With the default comma, "a.b.txt" becomes "a.b,txt".
                return name + split + extension
            } else {
                return fileName
            }
        }
    }
}

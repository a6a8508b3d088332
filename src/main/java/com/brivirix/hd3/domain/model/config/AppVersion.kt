/*
 * Parses the text once at construction into integer parts, which compareTo walks pairwise.
 */
package com.brivirix.hd3.domain.model.config

/**
 * A dotted version number such as "2.10.3", compared part by part as numbers (a missing part
 * counts as 0). toString gives the text it was made from. Text that is not such a number throws
 * NumberFormatException.
 */
class AppVersion(private val version: String) : Comparable<AppVersion> {
    private val parts: List<Int> = version.trim().split('.').map { it.toInt() }

    fun isHigherThan(other: AppVersion): Boolean = compareTo(other) > 0

    override fun compareTo(other: AppVersion): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            // Missing parts read as 0, so "2.0" equals "2". "2.10" against "2.9.5" first differs
            // at 10 - 9 = 1, so it is higher.
            val diff = parts.getOrElse(i) { 0 } - other.parts.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }

    override fun toString(): String = version
}

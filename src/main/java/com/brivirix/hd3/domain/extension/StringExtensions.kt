/*
 * Provides stateless helpers for email names and domains, semicolon-separated lists, null-tolerant
 * comparison, a weighted UTF-16 length, Uri building, line endings and date formatting.
 */
package com.brivirix.hd3.domain.extension

import android.net.Uri
import android.text.TextUtils
import com.google.common.base.Splitter
import com.google.common.collect.Lists
import com.brivirix.hd3.LogTimber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

fun String?.emailName(email: String): String {
    val name = this ?: ""
    if (name.isBlank()) {
        val result = email.split("@")
        return if (result.size == 2) result[0] else ""
    }
    return name
}

/**
 * Empty segments are dropped, so "a;;b;" gives [a, b].
 */
fun String?.hostList(): List<String> {
    return if (isNullOrBlank()) emptyList()
    else Splitter.on(';').omitEmptyStrings().split(this).toList()
}

fun List<String>.contain(
    target: String?,
    ignoreCase: Boolean = true
): Boolean {
    for (one in this) {
        if (!TextUtils.isEmpty(one) && one.equals(target, ignoreCase = ignoreCase)) {
            return true
        }
    }

    return false
}

/**
 * Empty segments are skipped, so "1,,2" with ',' gives [1, 2]; a non-numeric segment throws
 * NumberFormatException.
 */
fun String?.splitToLong(sep: Char): List<Long> {
    if (this == null) {
        return emptyList()
    }

    return this.split(sep)
        .asSequence()
        .filter { it.isNotEmpty() }
        .map { it.toLong() }
        .toList()
}

fun String?.getEmailDomainList(): List<String> {
    return if (TextUtils.isEmpty(this)) {
        emptyList()
    } else Lists.newArrayList(Splitter.on(";").omitEmptyStrings().split(this!!))
}

fun String?.getDomain(): String? {
    if (isNullOrBlank()) return this
    val result = this.split("@".toRegex()).dropLastWhile { it.isEmpty() }
    return if (result.size != 2) null else result[1]
}

/**
 * Null and empty are treated as equal.
 */
infix fun String?.equalString(aOther: String?): Boolean {
    val lhs = this ?: ""
    val rhs = aOther ?: ""
    return TextUtils.equals(lhs, rhs)
}

fun hasMultipleValues(values: List<String>?): Boolean {
    return values != null && values.size > 1
}

fun containsIgnoreCase(values: List<String>, target: String?): Boolean {
    for (value in values) {
        if (!TextUtils.isEmpty(value) && value.equals(target, ignoreCase = true)) {
            return true
        }
    }
    return false
}

/**
 * Counts 1 for a char below 0x80, 1 for an unpaired surrogate, and 2 for a full surrogate pair or
 * any other char. For example, "aé😀" gives 1+2+2 = 5. Bounds outside 0..length, or reversed
 * bounds, throw IllegalArgumentException.
 */
@JvmOverloads
@JvmName("size16")
fun String.utf16Size(
    beginIndex: Int = 0,
    endIndex: Int = this.length
): Long {
    var result = 0L
    require(beginIndex >= 0) { "beginIndex < 0: $beginIndex" }
    require(endIndex >= beginIndex) { "endIndex < beginIndex: $endIndex < $beginIndex" }
    require(endIndex <= length) { "endIndex > string.length: $endIndex > $length" }

    var i = beginIndex
    while (i < endIndex) {
        val c = this[i].code

        when {
            c < 0x80 -> {
                result++
                i++
            }
            c < 0x800 -> {
                result += 2
                i++
            }
            c in 0xD800..0xDFFF -> {
                // A high surrogate at the end of the range gets 0 as its partner, so it counts as
                // unpaired.
                val low = if (i + 1 < endIndex) this[i + 1].code else 0
                if (c > 0xDBFF || low !in 0xDC00..0xDFFF) {
                    result += 1
                    i++
                } else {
                    result += 2
                    i += 2
                }
            }
            else -> {
                result += 2
                i++
            }
        }
    }

    return result
}

fun String?.toValidUri(): Uri? {
    val uri = this
    // Empty or null input gives Uri.EMPTY instead of null.
    return if (TextUtils.isEmpty(uri) || uri === JSONObject.NULL) Uri.EMPTY else Uri.parse(uri)
}

fun String?.normalizeEmailAddress(): String? {
    return if (TextUtils.isEmpty(this)) this else this?.lowercase(Locale.ROOT)
}

fun String.removeLineDelimiters(): String {
    return removeSuffix("\r\n").removeSuffix("\n")
}

fun String.getLineDelimiter(): String? {
  // "\r\n" is checked first because any string containing it also contains "\n".
  return when {
        contains("\r\n") -> "\r\n"
        contains("\n") -> "\n"
        else -> null
    }
}

fun String.getNullIfEmpty(): String? {
    return if (isBlank()) null else this
}

fun Date.toInternalDateFormat(): String? {
    return try {
        // Locale.ENGLISH keeps month names independent of the device locale.
        val formatter = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.ENGLISH)
        return formatter.format(this)
    } catch (e: Exception) {
        LogTimber.v("Parse error: $e string: $this")
        null
    }
}

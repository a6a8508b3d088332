/*
 * Turns a raw pattern into a lowercase word and a match type, using asterisks as wildcards. A star
 * at both ends means Contain, only leading means Suffix, only trailing means Prefix, and none
 * means Exact.
 */
package com.brivirix.hd3.domain.composer

import java.util.Locale

data class DetectWord(
    val word: String,
    val type: DetectWordType
) {
    companion object {
        @JvmStatic
        fun createWord(text: String): DetectWord {
            // The text must be non-empty, because text[0] throws otherwise. For example, "attach*"
            // gives Prefix "attach" and "*ment" gives Suffix "ment".
            val type = if (text[0] == '*' && text[text.length - 1] == '*') {
                DetectWordType.Contain
            } else if (text.startsWith("*")) {
                DetectWordType.Suffix
            } else if (text.endsWith("*")) {
                DetectWordType.Prefix
            } else {
                DetectWordType.Exact
            }

            // Every asterisk is removed, including inner ones. Exact patterns keep their text
            // unchanged.
            val textData = if (type != DetectWordType.Exact) {
                text.replace("*", "")
            } else {
                text
            }

            return DetectWord(textData.lowercase(Locale.ROOT), type)
        }

        @JvmStatic
        fun createWords(words: Array<String>): List<DetectWord> {
            return words.map { createWord(it) }
        }
    }
}

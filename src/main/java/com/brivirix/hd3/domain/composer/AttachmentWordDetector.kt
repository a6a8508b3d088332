/*
 * Scans composed text for words that suggest an attachment. detect lowercases the text, splits it
 * into tokens and stops at the first token that any configured DetectWord matches under its type.
 */
package com.brivirix.hd3.domain.composer

import java.util.Locale

class AttachmentWordDetector(private val detectWords: List<DetectWord>) {

    fun detect(text: String): DetectResult {
        // Patterns built by createWord are lowercase, so lowercasing the text makes matching
        // case-insensitive. Locale.ROOT avoids locale-specific case rules.
        val data = text.lowercase(Locale.ROOT)
        val words = data.splitToSequence(' ', '.', ',', '\n')
            .map {
                it.replace("[\\., ]", "")
            }

        // The sequence is lazy, so matching stops at the first hit. With the default list, "See
        // attached." yields "see" and then "attached", which matches its Exact entry and gives
        // Detected.
        val findWord = words.firstOrNull { detectWord(it.trim()) }
        if (findWord != null) {
            return DetectResult.Detected
        }

        return DetectResult.NoFound
    }

    /**
     * A DetectWord built directly with uppercase letters can never match, because tokens are
     * already lowercase.
     */
    private fun detectWord(word: String): Boolean {
        return detectWords.any {
            when (it.type) {
                DetectWordType.Exact -> {
                    word == it.word
                }
                DetectWordType.Contain -> {
                    word.contains(it.word)
                }
                DetectWordType.Prefix -> {
                    word.startsWith(it.word)
                }
                DetectWordType.Suffix -> {
                    word.endsWith(it.word)
                }
            }
        }
    }
}

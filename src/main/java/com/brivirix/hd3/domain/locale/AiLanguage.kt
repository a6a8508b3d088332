/*
 * Enum of two languages keyed by string value; of() maps null or unknown strings to Korean.
 */
package com.brivirix.hd3.domain.locale

enum class AiLanguage(val value: String) {
    Korean("Korean"),
    Japanese("Japanese");

    companion object {
        fun of(value: String?): AiLanguage {
            return AiLanguage.entries.find { it.value == value } ?: Korean
        }
    }
}

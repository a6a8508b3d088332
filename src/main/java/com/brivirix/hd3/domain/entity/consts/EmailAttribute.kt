package com.brivirix.hd3.domain.entity.consts

enum class EmailAttribute(val value: Int) {
    NotSet(0),

    /**
     * Mark this mail is a news letter.
     */
    NewsLetter(1);

    companion object {
        fun of(value: Int): EmailAttribute {
            // An unknown value falls back to NotSet instead of throwing.
            return values().firstOrNull { it.value == value } ?: NotSet
        }
    }
}

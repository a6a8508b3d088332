/*
 * Turns stored feedback numbers into Like or Dislike verdicts and names which AI result a verdict
 * concerns.
 */
package com.rework.foundation.model.ai

/** The user's verdict on an AI result, stored in the message row as [value]. */
enum class AiFeedBack(val value: Int) {
    Like(1),
    Dislike(2);

    companion object {
        /**
         * Null, or any number other than 1 and 2, gives null.
         */
        fun of(value: Long?): AiFeedBack? = entries.firstOrNull { it.value.toLong() == value }
    }
}

/** What a feedback is about: the summary or the extraction of a message. */
enum class FeedbackType {
    Summary,
    Extraction
}

package com.brivirix.hd3.domain.model.virtual

/**
 * Exposes a section's title, two dates, priority and a sender name chosen by a recipients flag.
 */
interface SectionSource {
    val title: String?

    val defaultDateMs: Long
    val otherDateMs: Long

    val priority: Int

    fun getSenderName(recipientsDisplay: Boolean): String?
}

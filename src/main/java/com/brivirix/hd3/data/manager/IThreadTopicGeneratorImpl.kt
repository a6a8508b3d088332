/*
 * Thread topics for subjects, taken from OxPattern.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.manager.IThreadTopicGenerator
import com.rework.foundation.logic.OxPattern

/**
 * The thread topic of a subject: the subject without its reply and forward prefixes.
 */
class IThreadTopicGeneratorImpl : IThreadTopicGenerator {
    /**
     * The result is trimmed, and a null from removeConsecutivePrefixes becomes "".
     */
    override fun generate(subject: String): String = OxPattern.removeConsecutivePrefixes(subject)?.trim() ?: ""
}

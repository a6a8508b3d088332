/*
 * Turns a bit-flag integer into the AI features whose bits are set.
 */
package com.brivirix.hd3.domain.model

enum class AiFeature(val value: Int) {
    AiSummary(1),
    AiExtraction(1 shl 1),
    AiExtractContact(1 shl 2);

    companion object {
        fun create(option: Int): List<AiFeature> {
            // -1 returns every feature, whatever its bit.
            if (option == -1) {
                return entries
            }

            // Option 5 (bits 1 and 4) gives AiSummary and AiExtractContact, and 0 gives an empty
            // list.
            return entries.mapNotNull { feature ->
                if ((option and feature.value) != 0) {
                    feature
                } else {
                    null
                }
            }
        }
    }
}

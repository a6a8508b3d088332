/*
 * Pairs two flags saying whether extraction and info are used.
 */
package com.brivirix.hd3.domain.model

data class AiExtractionConfig(
    val useExtraction: Boolean,
    val useInfo: Boolean,
)

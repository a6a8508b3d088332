package com.brivirix.hd3.domain.model.search

/**
 * These control characters act as separators, so keyword text that contains them would split at
 * the wrong place.
 */
private const val DELIMITER_ELEMENT = '\u0001'

private const val DELIMITER_TAG = '\u0002'

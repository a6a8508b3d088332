package com.brivirix.hd3.domain.repository

/**
 * The calendar metadata (CalendarMetaDataColumns): the local timezone the instances were expanded
 * in and the range [minInstance, maxInstance] (ms) they cover.
 */
data class Fields(
    val timezone: String?,
    val minInstance: Long,
    val maxInstance: Long
)

/*
 * Declares a read-only key–value cache entry with an id and a nullable value.
 */
package com.brivirix.hd3.domain.entity

interface CalendarCacheEntity {
    val id : Long
    val key: String
    val value: String?
}

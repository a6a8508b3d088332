/*
 * Shared contract of a Long id plus nullable syncId and etag, implemented by LocalContact and
 * LocalEvent.
 */
package com.brivirix.hd3.domain.model

interface LocalItem {
    val id: Long
    val syncId: String?
    val etag: String?
}

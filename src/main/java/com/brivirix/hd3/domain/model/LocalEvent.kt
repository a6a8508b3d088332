/*
 * LocalItem record that adds a nullable scheduleTag beside id, syncId and etag.
 */
package com.brivirix.hd3.domain.model

data class LocalEvent(
    override val id: Long,
    override val syncId: String?,
    override val etag: String?,
    val scheduleTag: String?
) : LocalItem

/*
 * Contact record implementing LocalItem, with nullable syncId and etag.
 */
package com.brivirix.hd3.domain.model

data class LocalContact(
    override val id: Long,
    override val syncId: String?,
    override val etag: String?
) : LocalItem

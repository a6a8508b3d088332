/*
 * Exposes a task's local id, sync id and etag through the LocalItem contract.
 */
package com.brivirix.hd3.domain.model

data class LocalTask(
    override val id: Long,
    override val syncId: String?,
    override val etag: String?
) : LocalItem

/*
 * Mutable draft record; @JvmOverloads lets Java callers omit conversationIndex, which defaults to
 * null.
 */
package com.brivirix.hd3.domain.model

data class UpdateDraftInfo @JvmOverloads constructor(
    var flags2: Int,
    var serverId: String,
    var conversationId: String?,
    var conversationIndex: String? = null
)

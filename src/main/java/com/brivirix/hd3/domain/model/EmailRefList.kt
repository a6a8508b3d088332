/*
 * Bundles one MessageEntity with a list of EmailRef values.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.MessageEntity

data class EmailRefList(
    val message: MessageEntity,
    val refs: List<EmailRef>
)

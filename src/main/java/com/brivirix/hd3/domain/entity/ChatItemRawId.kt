package com.brivirix.hd3.domain.entity

/**
 * 아이템 RowId
 */
@JvmInline
value class ChatItemRawId(val value: Long)

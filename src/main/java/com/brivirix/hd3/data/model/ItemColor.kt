package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.EventColorEntity

/** One colour an account offers for its events: its key on the server and the ARGB value. */
class ItemColor(
    override var color: Int = 0,
    override var colorKey: Int = 0,
    override var colorType: Int = 0,
    override val displayName: String? = null,
) : EventColorEntity

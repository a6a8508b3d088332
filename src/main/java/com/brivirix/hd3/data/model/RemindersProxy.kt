package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.RemindersEntity

/** One reminder of an event (a row of Reminders or RemindersSearch): minutes before it, by method. */
class RemindersProxy(
    override var id: Long = Entity.NO_ID,
    override var eventId: Long? = null,
    override var minutes: Int? = null,
    override var method: Int = 0,
) : RemindersEntity

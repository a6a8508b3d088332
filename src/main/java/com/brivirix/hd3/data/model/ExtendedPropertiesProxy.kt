package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.ExtendedPropertiesEntity

/** One named value kept for an event (a row of ExtendedProperties or ExtendedPropertiesSearch). */
class ExtendedPropertiesProxy(
    override var id: Long = Entity.NO_ID,
    override var eventId: Long? = null,
    override var name: String? = null,
    override var value: String? = null,
) : ExtendedPropertiesEntity

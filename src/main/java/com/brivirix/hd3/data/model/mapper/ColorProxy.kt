package com.brivirix.hd3.data.model.mapper

import app.rendavan.desktop.schema.Colors
import com.brivirix.hd3.domain.entity.ColorEntity

/** One Colors row (a colour of an account's calendars or events) as a [ColorEntity]. */
class ColorProxy(
    override var id: Long,
    override var accountName: String,
    override var accountType: String,
    override var data: String?,
    override var colorType: Long,
    override var colorKey: String,
    override var color: Long,
) : ColorEntity

/** The Colors row; insertColor leaves its id to the database. */
fun ColorEntity.toEntity() = Colors(id, accountName, accountType, data, colorType, colorKey, color)

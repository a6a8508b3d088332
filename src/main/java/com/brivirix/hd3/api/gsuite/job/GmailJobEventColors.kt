/*
 * Fetches the Google Calendar color palette for an account and stores it as local color entities.
 * runInternal reads both the calendar and the event palettes from a single colors().get() call.
 * Each entry with a non-empty background becomes an EventColorEntity tagged with its ColorType and
 * numeric key. The whole list then goes to the calendar repository in one
 * insertOrUpdateEventColors call.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import com.google.api.client.util.Lists
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.ColorType
import com.brivirix.hd3.domain.entity.EventColorEntity

class GmailJobEventColors(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {
    private val repository = factory.calendarRepository

    override suspend fun runInternal(account: AccountEntity): Int {
        val service = createCalendar(account)

        val calendarColors = service.colors().get().execute()
        val colors = Lists.newArrayList<EventColorEntity>()

        // Palette keys are numeric strings. A non-numeric key makes toInt() throw, and a malformed
        // background makes Color.parseColor throw; either exception leaves runInternal before
        // anything is saved.
        calendarColors.calendar?.keys?.forEach {
            val value = calendarColors.calendar?.get(it)
            if (value != null) {
                val emptyColor = repository.createEmptyEventColor()
                if (!TextUtils.isEmpty(value.background)) {
                    val colorKey = it.toInt()
                    // Color.parseColor reads a "#RRGGBB" string into an ARGB int with full alpha.
                    emptyColor.color = Color.parseColor(value.background)
                    emptyColor.colorType = ColorType.Calendar.type
                    emptyColor.colorKey = colorKey
                    colors.add(emptyColor)
                }
            }
        }

        calendarColors.event?.keys?.forEach {
            val value = calendarColors.event?.get(it)
            if (value != null) {
                val emptyColor = repository.createEmptyEventColor()
                if (!TextUtils.isEmpty(value.background)) {
                    emptyColor.color = Color.parseColor(value.background)
                    emptyColor.colorType = ColorType.Event.type
                    emptyColor.colorKey = it.toInt()
                    colors.add(emptyColor)
                }
            }
        }

        repository.insertOrUpdateEventColors(account, colors)
        // Returns 0 however many colors were stored, including when both palettes are empty.
        return 0
    }
}

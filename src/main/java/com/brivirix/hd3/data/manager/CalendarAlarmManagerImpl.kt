package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.repository.CalendarAlarmManager

/** The calendar's alarm manager as DomainFactory hands it out; the interface has no member yet. */
class CalendarAlarmManagerImpl : CalendarAlarmManager

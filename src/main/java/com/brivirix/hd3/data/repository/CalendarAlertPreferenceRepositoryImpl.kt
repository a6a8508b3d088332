package com.brivirix.hd3.data.repository

import com.brivirix.hd3.domain.repository.CalendarAlertPreferenceRepository

/** The calendar alert settings as DomainFactory hands them out; the interface has no member yet. */
class CalendarAlertPreferenceRepositoryImpl : CalendarAlertPreferenceRepository

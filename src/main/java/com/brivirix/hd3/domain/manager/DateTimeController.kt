package com.brivirix.hd3.domain.manager

/**
 * 날짜 및 시간 정보 처리 관련한 여러가지 정책을 처리 한다.
 */
interface DateTimeController {
    /**
     * 메일 상세에서 사용할 날짜 및 시간 정보
     */
    fun getDatetimeToMailDetail(millis: Long): String

    /**
     * 메일 목록에서 사용할 날짜 및 시간 정보
     */
    fun getDatetimeToMailList(millis: Long): String

    /**
     * 날짜 및 시간 정보
     */
    fun getDateTimeFormat(millis: Long): String

    /**
     * 날짜 정보만 표시 한다.
     */
    fun getDateFormat(millis: Long): String

    /**
     * 시간 정보만 표시 한다.
     */
    fun getTimeFormat(millis: Long): String

    /**
     * Event 시간 정보를 표기 한다.
     */
    suspend fun getEventTimeFormat(
        startMillis: Long,
        endMillis: Long,
        timezone: String,
        timezone2: String?,
        allDay: Boolean,
        rrule: String?,
        timeFormat: String
    ): String?

    /**
     * Agenda 시간 정보를 표시 한다.
     */
    suspend fun getAgendaTimeFormat(
        startTime: Long,
        endTime: Long,
        isAllDay: Boolean
    ): String?
}

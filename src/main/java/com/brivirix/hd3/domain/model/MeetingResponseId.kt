package com.brivirix.hd3.domain.model

/** A pending meeting response: the local event it answers and the server id of its sync item. */
data class MeetingResponseId(val eventId: Long, val syncServerId: String?)

/*
 * Mutable result for one item of a server response, keyed by client and server ids; status
 * defaults to Success, the other optional fields to null.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.model.event.ConferenceItem

data class ResponseResultItem(
    var clientId: String?,
    var serverId: ServerId,
    var status: ResponseResultStatus = ResponseResultStatus.Success,
    var uid: String? = null,
    var etag: String? = null,
    var scheduleTag: String? = null,
    var conferenceData: ConferenceItem? = null,
    var mailBoxId: Long? = null,
)

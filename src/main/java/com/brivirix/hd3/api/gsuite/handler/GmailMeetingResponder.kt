/*
 * Implements MeetingResponseOperation by running a GmailJobMeetingMailResponder synchronously with
 * the given request and reporting the outcome as a boolean.
 */
package com.brivirix.hd3.api.gsuite.handler

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.ops.MeetingResponseOperation
import com.brivirix.hd3.api.gsuite.job.GmailJobMeetingMailResponder
import com.brivirix.hd3.api.gsuite.ops.GmailOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.MeetingResponseRequest
import kotlinx.coroutines.runBlocking

class GmailMeetingResponder(
    context: Context?,
    account: AccountEntity?,
    commandAlarm: CommandAlarm?,
    domainFactory: DomainFactory?
) : GmailOperation(context, account, commandAlarm, domainFactory), MeetingResponseOperation {

    override fun sendMeetingResponse(req: MeetingResponseRequest): Boolean {
        val job = GmailJobMeetingMailResponder(mContext, this, mDomainFactory, req)
        // Success means the job returned status 0, unlike the search handler, where 1 means
        // success.
        return try {
            runBlocking {
                job.run(mAccount)
            } == 0
        } catch (e: Exception) {
            LogTimber.e(e, "sendMeetingResponse")
            false
        }
    }
}

/*
 * Forwards a CalDAV meeting by adding recipients to its attendee list and writing the rewritten
 * iCalendar back to the server. meetingForward does the work on an IO coroutine: it loads the
 * account and local event, finds the server copy by UID, parses it, and narrows to the matching
 * recurrence exception when needed. It then merges the recipients, serializes the event, and sends
 * it with CalDAVUpdateEventOperation. Several failure points report onFail on the main thread, and
 * success reports onComplete with the new iCalendar text.
 */
package com.brivirix.hd3.api.imap.handler

import android.content.Context
import android.text.TextUtils
import android.text.util.Rfc822Token
import android.text.util.Rfc822Tokenizer
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.dav.EasAttendeeData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalDAVMeetingForwardOperation(
    private val context: Context,
    private val accountId: Long,
    private val domainFactory: DomainFactory
) {

    companion object {
        const val TAG = "meetingForward"
    }

    /**
     * Every meetingForward call launches on this scope, so repository and network calls run off
     * the main thread, and listener callbacks switch to Dispatchers.Main.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    fun meetingForward(
        eventId: Long,
        recipients: List<String>,
        listener: MeetingForwardListener
    ) {
        coroutineScope.launch {

            val account = domainFactory.accountRepository.getAccount(accountId)
            val localEvent =
                domainFactory.calendarRepository.getCalDAVLocalEventByEventId(eventId)

            val uid = localEvent?.uid

            // The UID is the only key used to find the server copy, so a missing event or UID ends
            // with onFail.
            if (localEvent == null || uid == null) {
                withContext(Dispatchers.Main) {
                    listener.onFail()
                }
                return@launch
            }

            // The found item supplies the data, serverId, eTag, scheduleTag and davFolder that the
            // later update reuses.
            val searchedItem = searchCalDAVItemByUid(account!!, uid) ?: return@launch


            // parse iCalData
            val iCalData = searchedItem.data
            val iCalEasEventList = domainFactory.iCalendarManager
                .parseICalendar(iCalData, account.emailAddress ?: "", false)

            // The first parsed event is taken as the base. It is a var because it may be replaced
            // by an exception and then by a modified copy.
            var baseEvent = iCalEasEventList.firstOrNull() ?: run {
                LogTimber.tag(TAG).d("iCalData parse failed")
                withContext(Dispatchers.Main) {
                    listener.onFail()
                }
                return@launch
            }

            // A non-zero originalInstanceTime marks the local event as a single changed
            // occurrence. Its recurrence ID is rebuilt from the local fields and must match one of
            // the parsed exceptions, so only that occurrence is forwarded.
            if (localEvent.originalInstanceTime != 0L) {
                // Find exception matched event
                val recurrenceId = domainFactory.iCalendarManager.getICalEasEventRecurrenceId(
                    localEvent.dtStart,
                    localEvent.allDay,
                    localEvent.timeZone,
                    localEvent.originalInstanceTime,
                    localEvent.originalAllDay
                )

                val exception = baseEvent.exceptions?.find { it.recurrenceId == recurrenceId }
                if (exception == null) {
                    LogTimber.tag(TAG).d("iCalData not found exception recurrenceId :$recurrenceId")
                    withContext(Dispatchers.Main) {
                        listener.onFail()
                    }
                    return@launch
                }
                baseEvent = exception
            }

            // Add to Attendees
            val newAttendees = mutableListOf<EasAttendeeData>()
            baseEvent.attendeeList?.let { newAttendees.addAll(it) }
            val toAddList = getToAddressesToList(recipients)
            for (to in toAddList) {
                val hasEmail = newAttendees.any { it.email.equals(to.address, ignoreCase = true) }
                if (!hasEmail) {
                    newAttendees.add(
                        EasAttendeeData.createRequiredAttendee(
                            to.name,
                            to.address
                        )
                    )
                }
            }
            // The event is serialized with forwardAttendees cleared and isForward set.
            baseEvent = baseEvent.copy(attendeeList = newAttendees, forwardAttendees = null, isForward = true)

            // update event
            val updateICalData = domainFactory.iCalendarManager.easToICalendar(
                baseEvent,
                account.emailAddress ?: ""
            )

            if (updateICalData == null) {
                LogTimber.tag(TAG).d("iCalData easToICalendar failed")
                withContext(Dispatchers.Main) {
                    listener.onFail()
                }
                return@launch
            }


            // push to server
            val updateOperation =
                CalDAVUpdateEventOperation(context, account, domainFactory)

            // The eTag and scheduleTag come from the search result, and the "acceptMeetingRequest"
            // tag comes back as the result's clientId.
            val result = updateOperation.updateCalendar(
                "acceptMeetingRequest",
                searchedItem.serverId,
                searchedItem.eTag,
                searchedItem.scheduleTag,
                searchedItem.davFolder,
                updateICalData
            )

            if (result == null) {
                LogTimber.tag(TAG).d("iCalData put request failed")
                withContext(Dispatchers.Main) {
                    listener.onFail()
                }
                return@launch
            }

            // onComplete is called only when the returned clientId equals the tag passed to
            // updateCalendar.
            if (result.clientId == "acceptMeetingRequest") {
                LogTimber.tag(TAG).d("iCalData put request result: %s", result.toString())
                withContext(Dispatchers.Main) {
                    listener.onComplete(updateICalData)
                }
            }
        }
    }

    /**
     * Flattens the tokenized addresses. For example, ["A <a@x>, b@y", "c@z"] gives two tokens and
     * then one, so the result holds three.
     */
    private fun getToAddressesToList(addresses: Collection<String?>): java.util.ArrayList<Rfc822Token> {
        val buffer = StringBuffer()
        val rfc822Tokens = tokenizeAddressList(addresses)
        val ret = java.util.ArrayList<Rfc822Token>()
        for (tokens in rfc822Tokens) {
            for (oneToken in tokens) {
                ret.add(oneToken)
            }
        }
        return ret
    }

    protected fun tokenizeAddressList(addresses: Collection<String?>): List<Array<Rfc822Token>> {
        val ret = ArrayList<Array<Rfc822Token>>()
        for (address in addresses) {
            // TextUtils.isEmpty skips both null and empty entries, so they add no token array.
            if (!TextUtils.isEmpty(address)) {
                val tokens = Rfc822Tokenizer.tokenize(address)
                ret.add(tokens)
            }
        }
        return ret
    }

    /**
     * Creates a new CalDAVSearchOperation for each lookup and returns its result, or null if
     * searchItemByUid finds nothing.
     */
    private suspend fun searchCalDAVItemByUid(
        account: AccountEntity,
        uid: String
    ): CalDavSearchResult? {
        val searchOperation =
            CalDAVSearchOperation(context, account, domainFactory)
        return searchOperation.searchItemByUid(uid)
    }
}

/*
 * Looks up a CalDAV item by its UID and turns its iCalendar data into an ICalEasEvent. Each lookup
 * builds a new CalDAVSearchOperation from the account loaded at construction. It parses the item's
 * data with the account's email address and keeps only the first event. The suspend variant
 * returns directly and lets search exceptions propagate, while the callback variants search on the
 * IO dispatcher, treat any exception as no item and report on the Main dispatcher.
 */
package com.brivirix.hd3.api.imap.handler

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.model.dav.ICalEasEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalDAVSearcher(val context: Context, private val accountId: Long, val domainFactory: DomainFactory) {

    /**
     * Loaded in the constructor on the calling thread, and every lookup reuses this one value.
     */
    val account = domainFactory.accountRepository.getAccount(accountId)

    suspend fun searchEvent(start: Long, end: Long, keyword: String) {

    }

    /**
     * Returns null both when no item matches and when its data parses to no events, so callers
     * cannot tell these cases apart.
     */
    suspend fun searchCalDAVItemByUid(uid: String): ICalEasEvent? {
        val operation = CalDAVSearchOperation(context, account, domainFactory)
        val item = operation.searchItemByUid(uid)

        if (item != null) {
            val searchedItem = item
            val calList = domainFactory.iCalendarManager
                .parseICalendar(
                    searchedItem.data,
                    account.emailAddress
                        ?: "",
                    false
                )
            val event = calList.firstOrNull()
            return event
        }
        return null
    }

    /**
     * Reports only whether an item exists, without parsing it; a null uid skips the search and
     * reports false.
     */
    fun checkExistCalDAVItemByUid(uid: String?, callback: CalDavSearchedListener) {
        CoroutineScope(Dispatchers.IO).launch {
            if (uid != null) {
                val operation = CalDAVSearchOperation(context, account, domainFactory)
                val item = try {
                    operation.searchItemByUid(uid)
                } catch (e: Exception) {
                    LogTimber.tag("meetingResponse").d("CalDAV search failed")
                    null
                }
                withContext(Dispatchers.Main) {
                    callback.onResult(item != null)
                }
            } else {
                withContext(Dispatchers.Main) {
                    callback.onResult(false)
                }
            }
        }
    }

    /**
     * A failed search, a missing item and unparseable data all reach the callback as null, and
     * only the last is logged as a parse failure.
     */
    fun searchCalDAVItemByUid(uid: String, callback: CalDavSearchResultListener) {
        CoroutineScope(Dispatchers.IO).launch {
            val operation = CalDAVSearchOperation(context, account, domainFactory)
            val item = try {
                operation.searchItemByUid(uid)
            } catch (e: Exception) {
                LogTimber.tag("meetingResponse").d("CalDAV search failed")
                null
            }
            if (item != null) {
                val searchedItem = item
                val calList = domainFactory.iCalendarManager
                        .parseICalendar(
                                searchedItem.data,
                                account.emailAddress
                                        ?: "",
                                false
                        )
                val event = calList.firstOrNull()
                if (event == null) {
                    LogTimber.tag("meetingResponse").d("iCalData parse failed")
                    withContext(Dispatchers.Main) {
                        callback.onResult(null)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        callback.onResult(event)
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    callback.onResult(null)
                }
            }
        }
    }
}

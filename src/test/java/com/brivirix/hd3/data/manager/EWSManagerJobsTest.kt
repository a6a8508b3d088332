/*
 * Runs EWSManager and EWSRepository calls against an ExchangeReplacement and inspects the server's
 * items directly through server.edit. Each test opens the server in a use block, so it is closed
 * afterwards. One test forwards a calendar item and reads the sent-items folder. One fetches a
 * delivered message into the account's search folder. One checks URL validation with a good
 * password and a refused one.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.OriginalMessageInfo
import com.rework.replacement.ews.EwsAddress
import com.rework.replacement.ews.ExchangeReplacement
import com.rework.replacement.ews.ExchangeTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Instant

@RunWith(ExchangeTestRunner::class)
class EWSManagerJobsTest {

    @Test
    fun aMeetingIsForwardedWithItsNewText() = ExchangeReplacement().use { ews ->
        val meeting = ews.server.edit {
            addItem(distinguished(ews.email, "calendar")!!.id, "CalendarItem") {
                subject = "Planning"
                body = "Agenda: roadmap"
                start = Instant.parse("2030-05-01T09:00:00Z")
                end = Instant.parse("2030-05-01T10:00:00Z")
            }
        }
        // Only the item id of OriginalMessageInfo is filled; the startsWith check shows the new
        // text goes ahead of the original body.
        val status = ews.factory.eWSManager.sendMeetingForward(ews.account, CommandAlarm.noAlarm,
            OriginalMessageInfo(meeting.id, null, null, null, null), "Please join us", "1", hashMapOf("friend@example.org" to "Friend"))

        // 0 is the status the test expects on success.
        assertEquals(0, status)
        val sent = ews.server.edit { itemsIn(distinguished(ews.email, "sentitems")!!.id) }.single()
        assertEquals("FW: Planning", sent.subject)
        assertEquals(listOf("friend@example.org"), sent.to.map { it.email })
        assertEquals(true, sent.body.startsWith("Please join us"))
    }

    @Test
    fun aMessageIsFetchedIntoTheSearchFolder() = ExchangeReplacement().use { ews ->
        val item = ews.server.deliver(ews.email, EwsAddress("Friend", "friend@example.org"), "Invoice 42", "Due next week.")
        // initVirtualFolders runs first so that the search-type mailbox lookup below has a folder
        // to find.
        ews.factory.mailboxRepository.initVirtualFolders(ews.account)
        val search = ews.factory.mailboxRepository.getMailboxByAccountIdAndType(ews.account.id, MailboxType.TYPE_SEARCH)!!

        val message = ews.factory.eWSManager.fetchMessage(search, item.id)!!

        assertEquals("Invoice 42", message.subject)
        // fetchMessage also stores the message under the search folder, where it is found again by
        // its server id.
        val stored = ews.factory.messageRepository.findMessagesByMailboxKeyAndServerIds(search.id, listOf(item.id)).single()
        assertEquals("friend@example.org", stored.fromAddress)
    }

    @Test
    fun theServiceUrlIsValidatedAndARefusedSignInIsItsStatus() {
        ExchangeReplacement().use { ews -> assertEquals(true, ews.factory.eWSRepository.validateEWSUrl(ews.account)) }
        // A wrong password makes validateEWSUrlIfNeed return the HTTP 401 status.
        ExchangeReplacement(password = "wrong").use { ews ->
            assertEquals(401, ews.factory.eWSRepository.validateEWSUrlIfNeed(ews.account, CommandAlarm.noAlarm))
        }
    }
}

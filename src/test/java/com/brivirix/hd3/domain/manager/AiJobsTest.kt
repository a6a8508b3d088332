/*
 * Checks the AI controller's summary and extraction against messages saved through the
 * repositories. Each test first stores the workspace provisioning read through nFALManager,
 * because the controller's results depend on it: once the provision turns summaries off, the
 * summary call returns null. The helper message() saves an inbox and a message in it and returns
 * the saved entity for the controller calls.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.virtual.ConversationItemId
import com.brivirix.hd3.domain.model.virtual.ConversationItemType
import com.rework.foundation.model.ai.AiExtractionType
import com.rework.replacement.VendorReplacement
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AiJobsTest {
    private val vendor = VendorReplacement()
    private val factory = vendor.factory
    private val controller = factory.aiIntelligenceController

    @After
    fun stop() = vendor.close()

    /**
     * Saves a new inbox for the vendor account, then a message in it, so the message's accountKey
     * and mailboxKey refer to stored rows. Only the text changes between calls.
     */
    private fun message(text: String): MessageEntity {
        val account = vendor.account
        val inbox = factory.mailboxRepository.save(factory.mailboxRepository.createEmptyMailbox().apply {
            accountKey = account.id
            type = MailboxType.TYPE_INBOX
            serverId = "INBOX"
            displayName = "Inbox"
        })
        return factory.messageRepository.createEmptyMessage().apply {
            accountKey = account.id
            mailboxKey = inbox
            subject = "Review"
            from = "Ann <ann@partner.example>"
            to = vendor.email
            timeStamp = 1_700_000_000_000
            serverMessageId = "<review@partner.example>"
            this.text = text
            factory.messageRepository.save(this)
        }
    }

    @Test
    fun aMessageGetsASummaryAndAnExtractionComputedFromItsText() = runBlocking {
        factory.workspaceRepository.updateProvision(factory.nFALManager.provisioning(vendor.account))
        val message = message("Hello team. The review moves to 2031-03-04 15:00 in room 2. Please send the slides to bob@partner.example. Thanks.")

        // The expected summary is the first two sentences of the text.
        val summary = controller.emailSummeryAsync(message, force = true)!!
        assertEquals("Hello team. The review moves to 2031-03-04 15:00 in room 2.", summary.summary)

        val id = ConversationItemId(message.id, message.accountKey, "c1", message.id, ConversationItemType.Parent)
        val extraction = controller.emailExtractionBySingle(id, message, null, force = true)!!
        // The sentence with a date and time gives an Event, the request gives a Task and the bare
        // address an Info entry, in that order.
        assertEquals(listOf(AiExtractionType.Event, AiExtractionType.Task, AiExtractionType.Info), extraction.extractions.map { it.type })
        assertEquals(listOf("The review moves to 2031-03-04 15:00 in room 2.", "Please send the slides to bob@partner.example.", "bob@partner.example"),
            extraction.extractions.map { it.title })
    }

    @Test
    fun summariesAreOffWhenTheWorkspaceTurnsThemOff() = runBlocking {
        // The flag is changed on the server before updateProvision, since the controller uses the
        // provision that call stores.
        vendor.server.platform.provision.put("enableSummaryAi", false)
        factory.workspaceRepository.updateProvision(factory.nFALManager.provisioning(vendor.account))
        assertNull(controller.emailSummeryAsync(message("Hello. Anything."), force = true))
    }
}

/*
 * Checks which message ids the inbox list and conversation list queries return, and in what order.
 * It builds a plain database in a temporary folder and writes three Message rows straight through
 * the driver. It adds one MessageBridge row and then runs uimessages or uiconversations through a
 * local helper that sets only the mailbox, read flag, recipient and kept-id arguments. Every other
 * filter argument is passed as zero, null or an empty list.
 */
package com.brivirix.hd3.data

import app.rendavan.desktop.schema.MessageBridge
import app.rendavan.desktop.schema.ViewMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversationQueriesTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun listsFollowBridgesFiltersKeptIdsAndConversations() {
        // A null key opens the file without encryption, so rows can be written directly with SQL.
        val creator = MainDbCreator(folder.root.resolve("mail.db"), null)
        fun message(id: Long, conversation: String, time: Long, read: Long, to: String) = creator.driver.execute(
            null, "INSERT INTO Message (_id, mailboxKey, accountKey, conversationId, timeStamp, flagRead, toList) VALUES (?, 1, 7, ?, ?, ?, ?)", 5
        ) {
            bindLong(0, id); bindString(1, conversation); bindLong(2, time); bindLong(3, read); bindString(4, to)
        }
        message(1, "a", 100, 1, "me@example.com")
        message(2, "a", 200, 0, "other@example.com")
        message(3, "b", 300, 0, "other@example.com")
        // This bridge row is the only reason message 1, which was inserted into mailbox 1, is also
        // returned when mailbox 2 is listed below.
        creator.database.messageBridgeQueries.insert(MessageBridge(0, 7, 1, 2, "a", 0))
        val queries = creator.database.conversationQueries
        fun list(conversations: Boolean, mailbox: Long, flagRead: Long? = null, to: String? = null, keep: List<Long> = emptyList()): List<Long> {
            // keepId tells the query whether the keep list applies: it is 0 for an empty list and
            // 1 otherwise.
            val keepId = if (keep.isEmpty()) 0L else 1L
            val query = if (conversations) {
                queries.uiconversations(0, 0, null, 0, emptyList(), mailbox, 0, emptyList(), null, null, 0, emptyList(), null, null,
                    flagRead, null, emptyList(), null, null, 0, to, keepId, keep)
            } else {
                queries.uimessages(0, 0, null, 0, emptyList(), mailbox, 0, emptyList(), null, null, 0, emptyList(), null, null,
                    flagRead, null, emptyList(), null, null, 0, to, keepId, keep)
            }
            return query.executeAsList().map(ViewMessage::_id)
        }

        // Rows come back newest timeStamp first: 300, 200, 100 gives ids 3, 2, 1.
        assertEquals(listOf(3L, 2L, 1L), list(false, 1))
        assertEquals(listOf(1L), list(false, 2))
        // Only message 1 has flagRead 1, so filtering on unread (0) drops it.
        assertEquals(listOf(3L, 2L), list(false, 1, flagRead = 0))
        // A kept id is returned even when it fails the read filter, so message 1 reappears.
        assertEquals(listOf(3L, 2L, 1L), list(false, 1, flagRead = 0, keep = listOf(1L)))
        // The recipient is passed in double quotes, and only message 1's toList matches it.
        assertEquals(listOf(1L), list(false, 1, to = "\"me@example.com\""))
        // The conversation list folds messages 1 and 2, both in conversation "a", into one row
        // that carries the newer id 2.
        assertEquals(listOf(3L, 2L), list(true, 1))
        creator.driver.close()
    }
}

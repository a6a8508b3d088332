/*
 * Reads and writes the Message_Updates table through a SqlDriver. Each generic read method pairs a
 * cursor-to-value mapper with a private Query subclass. That subclass holds the bound parameters,
 * rebuilds the SQL in execute and subscribes its listeners to the Message_Updates table. Every
 * write runs one statement and then calls notifyQueries with the Message_Updates table name, which
 * is how live queries built here learn to re-run. Rows are inserted only by copying a row from
 * Message. They are then read back, counted for retries through tryCount, marked through syncMark,
 * moved between mailboxes and deleted by id, mailbox or account.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import app.rendavan.desktop.schema.messageUpdate.SelectLocalMessageInfoByTimestampAndServerId

/**
 * Inherits transaction handling from TransacterImpl, so these statements can be grouped in
 * transaction blocks. Inside one, notifyQueries holds listener notifications until the outermost
 * transaction commits, so readers re-run once after the whole batch rather than after each
 * statement.
 */
class MessageUpdateQueries(
    driver: SqlDriver,
) : TransacterImpl(driver) {
    /**
     * Builds a query for every row whose accountKey matches and hands each row's 116 columns to
     * mapper. The mapper reads columns by position, so the index passed to each cursor getter must
     * match the column's place in the SELECT list of SelectMessagesByAccountIdQuery; adding a
     * column in one place but not the other shifts every later value. Columns typed non-null in
     * the lambda are read with !!. A NULL stored in column 43 (flagStartDate), for example,
     * therefore throws NullPointerException while mapping instead of reaching the caller.
     */
    fun <T : Any> selectMessagesByAccountId(accountKey: Long?, mapper: (
        _id: Long,
        syncServerId: String?,
        syncServerTimeStamp: Long?,
        displayName: String?,
        timeStamp: Long?,
        subject: String?,
        flagRead: Long?,
        flagLoaded: Long?,
        flagFavorite: Long?,
        flagAttachment: Long?,
        flags: Long?,
        clientId: Long?,
        messageId: String?,
        mailboxKey: Long?,
        accountKey: Long?,
        fromList: String?,
        toList: String?,
        ccList: String?,
        bccList: String?,
        replyToList: String?,
        meetingInfo: String?,
        snippet: String?,
        protocolSearchInfo: String?,
        threadTopic: String?,
        syncData: String?,
        flagSeen: Long?,
        priority: String?,
        smimeFlags: Long?,
        smimeSignature: String?,
        flagsFetchError: Long?,
        bodyType: Long?,
        newMeetingInfo: String?,
        conversationId: String?,
        conversationIndex: String?,
        smimeSignatureState: Long?,
        flagFavoriteComplete: Long?,
        failedRecipients: String?,
        smimeError: Long?,
        categories: String?,
        trackingFlags: Long?,
        flags2: Long?,
        lastReplyTime: Long?,
        sourceMailboxKey: Long?,
        flagStartDate: Long,
        flagDueDate: Long,
        flagCompleteDate: Long,
        flagInfo: String?,
        flagInlineAttachments: Long,
        markView: Long,
        flagViewStartDate: Long,
        flagViewEndDate: Long,
        flagViewCompleteDate: Long,
        flagReminder: Long,
        flagReminderStatus: Long,
        searchKeyword: String?,
        flagCalendarLoaded: Long,
        displayTo: String?,
        fromAddress: String?,
        flagNewMail: Long?,
        fromDomain: String?,
        flagError: Long,
        irmId: String?,
        irmName: String?,
        irmDescription: String?,
        irmContentOwner: String?,
        irmExpiryDate: Long?,
        irmPolicyFlags: Long?,
        flagSubject: String?,
        flagType: String?,
        delaySendTime: Long?,
        delaySendType: Long?,
        sensitivity: Long,
        srvMessageId: String?,
        srvInReplyTo: String?,
        messageHeader: String?,
        signatureKey: Long?,
        flagErrorDetail: Long?,
        mainMailboxKey: Long?,
        connectedAccountId: String?,
        classification: String?,
        senderTimestamp: Long,
        referredConversationIndex: String?,
        referredMessageDateReceived: Long?,
        messageClientId: String?,
        linkEwsId: String?,
        deleteFlags: Long,
        tryCount: Long?,
        ewsChangeKey: String?,
        historyId: Long?,
        messageType: Long?,
        draftId: String?,
        messageReferences: String?,
        nrlLink: String?,
        flagsDMS: Long?,
        uid: String?,
        metaGraphKey: Long?,
        inboxFocused: Long?,
        flagMimeLoaded: Long?,
        primaryMessageId: String?,
        messageAttribute: Long?,
        gmailOption: Long?,
        primaryFocusInbox: Long?,
        sendMailAsId: Long?,
        aiEmailClassification: String?,
        aiFeedback: Long?,
        aiEmailStatus: Long,
        aiExtraction: String?,
        aiExtractionFeedback: Long?,
        isHidden: Long,
        syncMark: Long,
        unifiedIgnoreTaskIds: String?,
        aiTaskStartDate: Long,
        aiTaskEndDate: Long,
        aiExtractionFlag: Long,
        aiSummaryRequestTime: Long,
        sourceOrgMessageId: String?,
    ) -> T): Query<T> = SelectMessagesByAccountIdQuery(accountKey) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getString(1),
            cursor.getLong(2),
            cursor.getString(3),
            cursor.getLong(4),
            cursor.getString(5),
            cursor.getLong(6),
            cursor.getLong(7),
            cursor.getLong(8),
            cursor.getLong(9),
            cursor.getLong(10),
            cursor.getLong(11),
            cursor.getString(12),
            cursor.getLong(13),
            cursor.getLong(14),
            cursor.getString(15),
            cursor.getString(16),
            cursor.getString(17),
            cursor.getString(18),
            cursor.getString(19),
            cursor.getString(20),
            cursor.getString(21),
            cursor.getString(22),
            cursor.getString(23),
            cursor.getString(24),
            cursor.getLong(25),
            cursor.getString(26),
            cursor.getLong(27),
            cursor.getString(28),
            cursor.getLong(29),
            cursor.getLong(30),
            cursor.getString(31),
            cursor.getString(32),
            cursor.getString(33),
            cursor.getLong(34),
            cursor.getLong(35),
            cursor.getString(36),
            cursor.getLong(37),
            cursor.getString(38),
            cursor.getLong(39),
            cursor.getLong(40),
            cursor.getLong(41),
            cursor.getLong(42),
            cursor.getLong(43)!!,
            cursor.getLong(44)!!,
            cursor.getLong(45)!!,
            cursor.getString(46),
            cursor.getLong(47)!!,
            cursor.getLong(48)!!,
            cursor.getLong(49)!!,
            cursor.getLong(50)!!,
            cursor.getLong(51)!!,
            cursor.getLong(52)!!,
            cursor.getLong(53)!!,
            cursor.getString(54),
            cursor.getLong(55)!!,
            cursor.getString(56),
            cursor.getString(57),
            cursor.getLong(58),
            cursor.getString(59),
            cursor.getLong(60)!!,
            cursor.getString(61),
            cursor.getString(62),
            cursor.getString(63),
            cursor.getString(64),
            cursor.getLong(65),
            cursor.getLong(66),
            cursor.getString(67),
            cursor.getString(68),
            cursor.getLong(69),
            cursor.getLong(70),
            cursor.getLong(71)!!,
            cursor.getString(72),
            cursor.getString(73),
            cursor.getString(74),
            cursor.getLong(75),
            cursor.getLong(76),
            cursor.getLong(77),
            cursor.getString(78),
            cursor.getString(79),
            cursor.getLong(80)!!,
            cursor.getString(81),
            cursor.getLong(82),
            cursor.getString(83),
            cursor.getString(84),
            cursor.getLong(85)!!,
            cursor.getLong(86),
            cursor.getString(87),
            cursor.getLong(88),
            cursor.getLong(89),
            cursor.getString(90),
            cursor.getString(91),
            cursor.getString(92),
            cursor.getLong(93),
            cursor.getString(94),
            cursor.getLong(95),
            cursor.getLong(96),
            cursor.getLong(97),
            cursor.getString(98),
            cursor.getLong(99),
            cursor.getLong(100),
            cursor.getLong(101),
            cursor.getLong(102),
            cursor.getString(103),
            cursor.getLong(104),
            cursor.getLong(105)!!,
            cursor.getString(106),
            cursor.getLong(107),
            cursor.getLong(108)!!,
            cursor.getLong(109)!!,
            cursor.getString(110),
            cursor.getLong(111)!!,
            cursor.getLong(112)!!,
            cursor.getLong(113)!!,
            cursor.getLong(114)!!,
            cursor.getString(115),
        )
    }

    /**
     * Maps each row straight into Message_Updates through its constructor reference, so that
     * constructor's parameter order and types must match the mapper lambda above exactly.
     */
    fun selectMessagesByAccountId(accountKey: Long?): Query<Message_Updates> =
            selectMessagesByAccountId(accountKey, ::Message_Updates)

    /**
     * Returns only the mailboxKey column, one result per row of the account. A mailbox holding
     * several rows appears that many times, and a NULL mailboxKey arrives as null.
     */
    fun <T : Any> selectMailboxKeyByAccountId(accountKey: Long?, mapper: (mailboxKey: Long?) -> T): Query<T> =
            SelectMailboxKeyByAccountIdQuery(accountKey) { cursor ->
        mapper(
            cursor.getLong(0)
        )
    }

    /**
     * Wraps each single-column row in the SelectMailboxKeyByAccountId type.
     */
    fun selectMailboxKeyByAccountId(accountKey: Long?): Query<SelectMailboxKeyByAccountId> =
            selectMailboxKeyByAccountId(accountKey, ::SelectMailboxKeyByAccountId)

    /**
     * The SQL filters only on accountKey and mailboxKey, with no timestamp or server-id condition,
     * so every row for that account and mailbox comes back with the nine listed columns. _id is
     * read with !! because the lambda declares it non-null; the other eight columns pass through
     * as nullable.
     */
    fun <T : Any> selectLocalMessageInfoByTimestampAndServerId(
        accountKey: Long?,
        mailboxKey: Long?,
        mapper: (
            _id: Long,
            flagRead: Long?,
            flagFavorite: Long?,
            flagLoaded: Long?,
            syncServerId: String?,
            flags: Long?,
            timeStamp: Long?,
            categories: String?,
            historyId: Long?,
        ) -> T,
    ): Query<T> = SelectLocalMessageInfoByTimestampAndServerIdQuery(accountKey, mailboxKey) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1),
            cursor.getLong(2),
            cursor.getLong(3),
            cursor.getString(4),
            cursor.getLong(5),
            cursor.getLong(6),
            cursor.getString(7),
            cursor.getLong(8)
        )
    }

    /**
     * Builds the SelectLocalMessageInfoByTimestampAndServerId row from the nine values in the same
     * positional order in which the generic overload supplies them.
     */
    fun selectLocalMessageInfoByTimestampAndServerId(accountKey: Long?, mailboxKey: Long?):
            Query<SelectLocalMessageInfoByTimestampAndServerId> =
            selectLocalMessageInfoByTimestampAndServerId(accountKey, mailboxKey) { _id, flagRead,
                flagFavorite, flagLoaded, syncServerId, flags, timeStamp, categories, historyId ->
        SelectLocalMessageInfoByTimestampAndServerId(_id, flagRead,
                    flagFavorite, flagLoaded, syncServerId, flags, timeStamp, categories, historyId)
    }

    /**
     * Looks up tryCount for each listed id. Ids with no row produce nothing, so the result can be
     * shorter than the input. Duplicate ids in the collection still return each matching row once,
     * because IN only tests membership.
     */
    fun <T : Any> forIdAndTryCountByIds(_id: Collection<Long>, mapper: (_id: Long, tryCount: Long?) -> T):
            Query<T> = ForIdAndTryCountByIdsQuery(_id) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)
        )
    }

    /**
     * Packs each id and its possibly null tryCount into a ForIdAndTryCountByIds row.
     */
    fun forIdAndTryCountByIds(_id: Collection<Long>): Query<ForIdAndTryCountByIds> =
            forIdAndTryCountByIds(_id) { _id, tryCount ->
        ForIdAndTryCountByIds(
            _id,
            tryCount
        )
    }

    /**
     * Returns the ids in one account and mailbox whose tryCount is greater than zero. A NULL
     * tryCount fails the > 0 test, so rows without a count are left out, as are rows whose
     * tryCount was set to 0 through updateTryCount.
     */
    fun forIdByAccountKeyAndMailboxKeyAndRetry(accountKey: Long?, mailboxKey: Long?): Query<Long> =
            ForIdByAccountKeyAndMailboxKeyAndRetryQuery(accountKey, mailboxKey) { cursor ->
        cursor.getLong(0)!!
    }

    /**
     * Returns the same nine columns as selectLocalMessageInfoByTimestampAndServerId, limited to
     * rows with tryCount > 0. These are the full details behind the ids that
     * forIdByAccountKeyAndMailboxKeyAndRetry returns for the same account and mailbox.
     */
    fun <T : Any> selectLocalMessageRetryItem(
        accountKey: Long?,
        mailboxKey: Long?,
        mapper: (
            _id: Long,
            flagRead: Long?,
            flagFavorite: Long?,
            flagLoaded: Long?,
            syncServerId: String?,
            flags: Long?,
            timeStamp: Long?,
            categories: String?,
            historyId: Long?,
        ) -> T,
    ): Query<T> = SelectLocalMessageRetryItemQuery(accountKey, mailboxKey) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1),
            cursor.getLong(2),
            cursor.getLong(3),
            cursor.getString(4),
            cursor.getLong(5),
            cursor.getLong(6),
            cursor.getString(7),
            cursor.getLong(8)
        )
    }

    /**
     * Builds SelectLocalMessageRetryItem rows in the same positional order as the generic
     * overload.
     */
    fun selectLocalMessageRetryItem(accountKey: Long?, mailboxKey: Long?):
            Query<SelectLocalMessageRetryItem> =
            selectLocalMessageRetryItem(accountKey, mailboxKey) { _id, flagRead, flagFavorite,
                flagLoaded, syncServerId, flags, timeStamp, categories, historyId ->
        SelectLocalMessageRetryItem(_id, flagRead, flagFavorite, flagLoaded,
                    syncServerId, flags, timeStamp, categories, historyId)
    }

    /**
     * Fetches the three mailbox columns of one row by _id. An unknown _id yields no row, which
     * executeAsOne rejects while executeAsOneOrNull returns null.
     */
    fun <T : Any> getMailboxKey(_id: Long, mapper: (
        mailboxKey: Long?,
        mainMailboxKey: Long?,
        sourceMailboxKey: Long?,
    ) -> T): Query<T> = GetMailboxKeyQuery(_id) { cursor ->
        mapper(
            cursor.getLong(0),
            cursor.getLong(1),
            cursor.getLong(2)
        )
    }

    /**
     * Packs the three mailbox keys, each possibly null, into a GetMailboxKey row.
     */
    fun getMailboxKey(_id: Long): Query<GetMailboxKey> = getMailboxKey(_id) { mailboxKey, mainMailboxKey,
        sourceMailboxKey ->
        GetMailboxKey(
        mailboxKey,
        mainMailboxKey,
        sourceMailboxKey
        )
    }

    /**
     * Returns which of the given server ids already have a row for the account and mailbox, one
     * result per matching row. Input ids missing from the result have no row there. If two rows
     * share a syncServerId, that id is returned twice.
     */
    fun <T : Any> findExistServerIds(
        accountKey: Long?,
        mailboxKey: Long?,
        syncServerId: Collection<String>,
        mapper: (syncServerId: String?) -> T,
    ): Query<T> = FindExistServerIdsQuery(accountKey, mailboxKey, syncServerId) { cursor ->
        mapper(
            cursor.getString(0)
        )
    }

    /**
     * The lambda parameter is named syncServerId_ so it does not shadow this method's syncServerId
     * collection.
     */
    fun findExistServerIds(
        accountKey: Long?,
        mailboxKey: Long?,
        syncServerId: Collection<String>,
    ): Query<FindExistServerIds> = findExistServerIds(accountKey, mailboxKey, syncServerId) { syncServerId_ ->
        FindExistServerIds(
        syncServerId_
        )
    }

    /**
     * Returns a count of the rows whose _id is in the collection, not a boolean. count(*) always
     * yields exactly one row and never NULL, so the !! cannot fail. Example: ids [4, 7, 7] with
     * only row 7 present give 1, because duplicates in an IN list match a row once.
     */
    fun hasMessageInUpdateMessages(_id: Collection<Long>): Query<Long> = HasMessageInUpdateMessagesQuery(_id) { cursor ->
        cursor.getLong(0)!!
    }

    /**
     * Removes every row for one mailbox. A null mailboxKey removes the rows whose mailboxKey is
     * NULL.
     */
    fun deleteByMailboxId(mailboxKey: Long?) {
        // The operator depends on the argument because NULL = NULL is not true in SQL. With
        // mailboxKey null the text becomes WHERE mailboxKey IS ? and the bound NULL matches NULL
        // rows, while 12 gives WHERE mailboxKey = ?. Since the text varies, the identifier is null
        // and no statement is cached under a fixed key.
        driver.execute(null, """DELETE FROM Message_Updates WHERE mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?""", 1) {
            bindLong(0, mailboxKey)
        }
        // Tells listeners of the Message_Updates table to re-run their queries. The number
        // identifies this statement in the transaction bookkeeping of TransacterImpl.
        notifyQueries(765946952) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Keeps only the listed ids and deletes every other row of the table, across all accounts and
     * mailboxes. Example: rows 1, 2 and 3 with ids [2] leave only row 2.
     */
    fun deleteByNotIds(_id: Collection<Long>) {
        // createArguments builds one placeholder per id, such as (?,?,?) for three ids. The SQL
        // text and parameter count therefore change with the collection size, which is why the
        // identifier passed to execute is null.
        val _idIndexes = createArguments(count = _id.size)
        driver.execute(null, "DELETE FROM Message_Updates WHERE _id NOT IN $_idIndexes", _id.size) {
            // Binds each id at its position in iteration order, indices 0 to size - 1, matching
            // the placeholders one for one.
            _id.forEachIndexed { index, _id_ ->
                bindLong(index, _id_)
            }
        }
        notifyQueries(253087276) { emit ->
            emit("Message_Updates")
        }
    }

    fun deleteById(_id: Long) {
        // The SQL text never changes, so a fixed identifier lets the driver reuse the prepared
        // statement. The same number is used for the notification.
        driver.execute(1944025058, """DELETE FROM Message_Updates WHERE _id = ?""", 1) {
            bindLong(0, _id)
        }
        notifyQueries(1944025058) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Deletes the listed ids whatever their syncMark; deleteByIdsWithSyncMark, by contrast, spares
     * rows whose syncMark is not 1. Ids with no row are ignored.
     */
    fun deleteByIds(_id: Collection<Long>) {
        val _idIndexes = createArguments(count = _id.size)
        driver.execute(null, "DELETE FROM Message_Updates WHERE _id IN $_idIndexes", _id.size) {
            _id.forEachIndexed { index, _id_ ->
                bindLong(index, _id_)
            }
        }
        notifyQueries(135234769) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Sets tryCount for one row. Passing null stores NULL, which the two retry queries skip just
     * as they skip 0.
     */
    fun updateTryCount(tryCount: Long?, _id: Long) {
        driver.execute(-540162750, """
        |UPDATE Message_Updates SET tryCount = ? WHERE _id = ?
        """.trimMargin(), 2) {
            bindLong(0, tryCount)
            bindLong(1, _id)
        }
        notifyQueries(-540162750) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Removes all rows of one account. It uses the same IS/= choice as deleteByMailboxId, so null
     * targets rows whose accountKey is NULL.
     */
    fun deleteByAccountId(accountKey: Long?) {
        driver.execute(null, """DELETE FROM Message_Updates WHERE accountKey ${ if (accountKey == null) "IS" else "=" } ?""", 1) {
            bindLong(0, accountKey)
        }
        notifyQueries(-755436671) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Writes one syncMark value onto every listed row; ids with no row change nothing.
     */
    fun updateSyncMarksInUpdates(syncMark: Long, _id: Collection<Long>) {
        val _idIndexes = createArguments(count = _id.size)
        // The parameter count is 1 + size, because the syncMark placeholder comes before the IN
        // list in the SQL text.
        driver.execute(null, "UPDATE Message_Updates SET syncMark = ? WHERE _id IN $_idIndexes", 1 +
                _id.size) {
            bindLong(0, syncMark)
            // Ids are shifted by one because index 0 already holds syncMark. For example, syncMark
            // 1 with ids [8, 9] binds 1 at 0, 8 at 1 and 9 at 2.
            _id.forEachIndexed { index, _id_ ->
                bindLong(index + 1, _id_)
            }
        }
        notifyQueries(-606419352) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Moves one row to new mailbox keys and sets its syncMark in a single UPDATE, so the mark and
     * the keys change together.
     */
    fun updateMailboxKeyInUpdates(
        syncMark: Long,
        mailboxKey: Long?,
        sourceMailboxKey: Long?,
        mainMailboxKey: Long?,
        _id: Long,
    ) {
        driver.execute(-179257044, """
        |UPDATE Message_Updates SET syncMark = ?, mailboxKey=?, sourceMailboxKey=?, mainMailboxKey = ? WHERE _id = ?
        """.trimMargin(), 5) {
            // Bind order follows the SET list and then the WHERE clause: syncMark, mailboxKey,
            // sourceMailboxKey, mainMailboxKey, and finally _id at index 4. Null keys are stored
            // as NULL.
            bindLong(0, syncMark)
            bindLong(1, mailboxKey)
            bindLong(2, sourceMailboxKey)
            bindLong(3, mainMailboxKey)
            bindLong(4, _id)
        }
        notifyQueries(-179257044) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Deletes only those listed rows whose syncMark equals 1; a row with any other value survives.
     * Example: for ids [3, 4], where row 3 has syncMark 1 and row 4 has 0, only row 3 is deleted.
     */
    fun deleteByIdsWithSyncMark(_id: Collection<Long>) {
        val _idIndexes = createArguments(count = _id.size)
        // The 1 is literal in the SQL, so the parameter count is just the number of ids and
        // binding starts at index 0.
        driver.execute(null, "DELETE FROM Message_Updates WHERE _id IN $_idIndexes AND syncMark = 1", _id.size) {
            _id.forEachIndexed { index, _id_ ->
                bindLong(index, _id_)
            }
        }
        notifyQueries(-1102911905) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Copies the Message row with the given _id into Message_Updates. OR IGNORE means that when
     * the copy would break a constraint of Message_Updates, such as an existing row with the same
     * key, nothing is written and the existing row keeps its values. If no Message row matches,
     * nothing is inserted.
     */
    fun updateMessageInsert(_id: Long?) {
        // The INSERT names no target columns, so the SELECT list is matched to Message_Updates
        // purely by position. It must list the same number of columns in the table's declared
        // order, or values land in the wrong columns or the statement fails.
        driver.execute(null, """
        |INSERT OR IGNORE INTO Message_Updates SELECT Message._id, Message.syncServerId, Message.syncServerTimeStamp, Message.displayName, Message.timeStamp, Message.subject, Message.flagRead, Message.flagLoaded, Message.flagFavorite, Message.flagAttachment, Message.flags, Message.clientId, Message.messageId, Message.mailboxKey, Message.accountKey, Message.fromList, Message.toList, Message.ccList, Message.bccList, Message.replyToList, Message.meetingInfo, Message.snippet, Message.protocolSearchInfo, Message.threadTopic, Message.syncData, Message.flagSeen, Message.priority, Message.smimeFlags, Message.smimeSignature, Message.flagsFetchError, Message.bodyType, Message.newMeetingInfo, Message.conversationId, Message.conversationIndex, Message.smimeSignatureState, Message.flagFavoriteComplete, Message.failedRecipients, Message.smimeError, Message.categories, Message.trackingFlags, Message.flags2, Message.lastReplyTime, Message.sourceMailboxKey, Message.flagStartDate, Message.flagDueDate, Message.flagCompleteDate, Message.flagInfo, Message.flagInlineAttachments, Message.markView, Message.flagViewStartDate, Message.flagViewEndDate, Message.flagViewCompleteDate, Message.flagReminder, Message.flagReminderStatus, Message.searchKeyword, Message.flagCalendarLoaded, Message.displayTo, Message.fromAddress, Message.flagNewMail, Message.fromDomain, Message.flagError, Message.irmId, Message.irmName, Message.irmDescription, Message.irmContentOwner, Message.irmExpiryDate, Message.irmPolicyFlags, Message.flagSubject, Message.flagType, Message.delaySendTime, Message.delaySendType, Message.sensitivity, Message.srvMessageId, Message.srvInReplyTo, Message.messageHeader, Message.signatureKey, Message.flagErrorDetail, Message.mainMailboxKey, Message.connectedAccountId, Message.classification, Message.senderTimestamp, Message.referredConversationIndex, Message.referredMessageDateReceived, Message.messageClientId, Message.linkEwsId, Message.deleteFlags, Message.tryCount, Message.ewsChangeKey, Message.historyId, Message.messageType, Message.draftId, Message.messageReferences, Message.nrlLink, Message.flagsDMS, Message.uid, Message.metaGraphKey, Message.inboxFocused, Message.flagMimeLoaded, Message.primaryMessageId, Message.messageAttribute, Message.gmailOption, Message.primaryFocusInbox, Message.sendMailAsId, Message.aiEmailClassification, Message.aiFeedback, Message.aiEmailStatus, Message.aiExtraction, Message.aiExtractionFeedback, Message.isHidden, Message.syncMark, Message.unifiedIgnoreTaskIds, Message.aiTaskStartDate, Message.aiTaskEndDate, Message.aiExtractionFlag, Message.aiSummaryRequestTime, Message.sourceOrgMessageId FROM Message WHERE _id ${ if (_id == null) "IS" else "=" } ?
        """.trimMargin(), 1) {
            bindLong(0, _id)
        }
        notifyQueries(288395570) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Works like updateMessageInsert but with OR REPLACE: a conflicting existing row is deleted
     * and a fresh copy from Message is inserted. The copy includes Message's own syncMark and
     * tryCount, so values set earlier through updateSyncMarksInUpdates or updateTryCount are
     * overwritten.
     */
    fun updateMessageInsertOrReplace(_id: Long?) {
        // With _id null the condition becomes _id IS ?, matching Message rows whose _id is NULL;
        // any other value uses =.
        driver.execute(null, """
        |INSERT OR REPLACE INTO Message_Updates SELECT Message._id, Message.syncServerId, Message.syncServerTimeStamp, Message.displayName, Message.timeStamp, Message.subject, Message.flagRead, Message.flagLoaded, Message.flagFavorite, Message.flagAttachment, Message.flags, Message.clientId, Message.messageId, Message.mailboxKey, Message.accountKey, Message.fromList, Message.toList, Message.ccList, Message.bccList, Message.replyToList, Message.meetingInfo, Message.snippet, Message.protocolSearchInfo, Message.threadTopic, Message.syncData, Message.flagSeen, Message.priority, Message.smimeFlags, Message.smimeSignature, Message.flagsFetchError, Message.bodyType, Message.newMeetingInfo, Message.conversationId, Message.conversationIndex, Message.smimeSignatureState, Message.flagFavoriteComplete, Message.failedRecipients, Message.smimeError, Message.categories, Message.trackingFlags, Message.flags2, Message.lastReplyTime, Message.sourceMailboxKey, Message.flagStartDate, Message.flagDueDate, Message.flagCompleteDate, Message.flagInfo, Message.flagInlineAttachments, Message.markView, Message.flagViewStartDate, Message.flagViewEndDate, Message.flagViewCompleteDate, Message.flagReminder, Message.flagReminderStatus, Message.searchKeyword, Message.flagCalendarLoaded, Message.displayTo, Message.fromAddress, Message.flagNewMail, Message.fromDomain, Message.flagError, Message.irmId, Message.irmName, Message.irmDescription, Message.irmContentOwner, Message.irmExpiryDate, Message.irmPolicyFlags, Message.flagSubject, Message.flagType, Message.delaySendTime, Message.delaySendType, Message.sensitivity, Message.srvMessageId, Message.srvInReplyTo, Message.messageHeader, Message.signatureKey, Message.flagErrorDetail, Message.mainMailboxKey, Message.connectedAccountId, Message.classification, Message.senderTimestamp, Message.referredConversationIndex, Message.referredMessageDateReceived, Message.messageClientId, Message.linkEwsId, Message.deleteFlags, Message.tryCount, Message.ewsChangeKey, Message.historyId, Message.messageType, Message.draftId, Message.messageReferences, Message.nrlLink, Message.flagsDMS, Message.uid, Message.metaGraphKey, Message.inboxFocused, Message.flagMimeLoaded, Message.primaryMessageId, Message.messageAttribute, Message.gmailOption, Message.primaryFocusInbox, Message.sendMailAsId, Message.aiEmailClassification, Message.aiFeedback, Message.aiEmailStatus, Message.aiExtraction, Message.aiExtractionFeedback, Message.isHidden, Message.syncMark, Message.unifiedIgnoreTaskIds, Message.aiTaskStartDate, Message.aiTaskEndDate, Message.aiExtractionFlag, Message.aiSummaryRequestTime, Message.sourceOrgMessageId FROM Message WHERE _id ${ if (_id == null) "IS" else "=" } ?
        """.trimMargin(), 1) {
            bindLong(0, _id)
        }
        notifyQueries(1007955519) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Rewrites the mailbox, server id and protocolSearchInfo of one row together. Any of the three
     * may be null and is then stored as NULL, because these are SET values and not WHERE
     * conditions that would need IS.
     */
    fun updateServerIdAndProtocolSearchInfoByIdInUpdateMessage(
        mailboxKey: Long?,
        syncServerId: String?,
        protocolSearchInfo: String?,
        _id: Long,
    ) {
        // The SQL text is fixed, so a constant identifier allows statement reuse. Bind indices
        // follow the order of the ? marks, mailboxKey first and _id last.
        driver.execute(536623886, """
        |UPDATE Message_Updates SET
        |    mailboxKey =?,
        |    syncServerId = ?,
        |    protocolSearchInfo = ?
        |WHERE _id = ?
        """.trimMargin(), 4) {
            bindLong(0, mailboxKey)
            bindString(1, syncServerId)
            bindString(2, protocolSearchInfo)
            bindLong(3, _id)
        }
        notifyQueries(536623886) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Changes only syncServerId of one row. Other columns, including protocolSearchInfo and
     * mailboxKey, keep their values.
     */
    fun updateServerIdByIdInUpdateMessage(syncServerId: String?, _id: Long) {
        driver.execute(-180999397, """
        |UPDATE Message_Updates SET syncServerId = ? WHERE _id = ?
        """.trimMargin(), 2) {
            bindString(0, syncServerId)
            bindLong(1, _id)
        }
        notifyQueries(-180999397) { emit ->
            emit("Message_Updates")
        }
    }

    /**
     * Query object behind selectMessagesByAccountId. It keeps accountKey, so each execute,
     * including re-runs after a Message_Updates notification, binds the same value.
     */
    private inner class SelectMessagesByAccountIdQuery<out T : Any>(
        public val accountKey: Long?,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        /**
         * Subscribing under the Message_Updates table name ties this query to the notifyQueries
         * calls in the write methods. Under a different table name, listeners would miss those
         * changes.
         */
        override fun addListener(listener: Query.Listener) {
            driver.addListener("Message_Updates", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("Message_Updates", listener = listener)
        }

        /**
         * The SQL is rebuilt on every call because the IS/= choice depends on accountKey. The
         * column order of this SELECT list is the order in which the mapper reads by index.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
        |SELECT Message_Updates._id, Message_Updates.syncServerId, Message_Updates.syncServerTimeStamp, Message_Updates.displayName, Message_Updates.timeStamp, Message_Updates.subject, Message_Updates.flagRead, Message_Updates.flagLoaded, Message_Updates.flagFavorite, Message_Updates.flagAttachment, Message_Updates.flags, Message_Updates.clientId, Message_Updates.messageId, Message_Updates.mailboxKey, Message_Updates.accountKey, Message_Updates.fromList, Message_Updates.toList, Message_Updates.ccList, Message_Updates.bccList, Message_Updates.replyToList, Message_Updates.meetingInfo, Message_Updates.snippet, Message_Updates.protocolSearchInfo, Message_Updates.threadTopic, Message_Updates.syncData, Message_Updates.flagSeen, Message_Updates.priority, Message_Updates.smimeFlags, Message_Updates.smimeSignature, Message_Updates.flagsFetchError, Message_Updates.bodyType, Message_Updates.newMeetingInfo, Message_Updates.conversationId, Message_Updates.conversationIndex, Message_Updates.smimeSignatureState, Message_Updates.flagFavoriteComplete, Message_Updates.failedRecipients, Message_Updates.smime_error, Message_Updates.categories, Message_Updates.trackingFlags, Message_Updates.flags2, Message_Updates.lastReplyTime, Message_Updates.sourceMailboxKey, Message_Updates.flagStartDate, Message_Updates.flagDueDate, Message_Updates.flagCompleteDate, Message_Updates.flagInfo, Message_Updates.flagInlineAttachments, Message_Updates.markView, Message_Updates.flagViewStartDate, Message_Updates.flagViewEndDate, Message_Updates.flagViewCompleteDate, Message_Updates.flagReminder, Message_Updates.flagReminderStatus, Message_Updates.searchKeyword, Message_Updates.flagCalendarLoaded, Message_Updates.displayTo, Message_Updates.fromAddress, Message_Updates.flagNewMail, Message_Updates.fromDomain, Message_Updates.flagError, Message_Updates.irmId, Message_Updates.irmName, Message_Updates.irmDescription, Message_Updates.irmContentOwner, Message_Updates.irmExpiryDate, Message_Updates.irmPolicyFlags, Message_Updates.flagSubject, Message_Updates.flagType, Message_Updates.delaySendTime, Message_Updates.delaySendType, Message_Updates.Sensitivity, Message_Updates.srvMessageId, Message_Updates.srvInReplyTo, Message_Updates.messageHeader, Message_Updates.signatureKey, Message_Updates.flagErrorDetail, Message_Updates.mainMailboxKey, Message_Updates.connectedAccountId, Message_Updates.classification, Message_Updates.senderTimestamp, Message_Updates.referredConversationIndex, Message_Updates.referredMessageDateReceived, Message_Updates.messageClientId, Message_Updates.linkEwsId, Message_Updates.deleteFlags, Message_Updates.tryCount, Message_Updates.ewsChangeKey, Message_Updates.historyId, Message_Updates.messageType, Message_Updates.draftId, Message_Updates.messageReferences, Message_Updates.nrlLink, Message_Updates.flagsDMS, Message_Updates.uid, Message_Updates.metaGraphKey, Message_Updates.inboxFocused, Message_Updates.flagMimeLoaded, Message_Updates.primaryMessageId, Message_Updates.messageAttribute, Message_Updates.gmailOption, Message_Updates.primaryFocusInbox, Message_Updates.sendMailAsId, Message_Updates.aiEmailClassification, Message_Updates.aiFeedback, Message_Updates.aiEmailStatus, Message_Updates.aiExtraction, Message_Updates.aiExtractionFeedback, Message_Updates.isHidden, Message_Updates.syncMark, Message_Updates.unifiedIgnoreTaskIds, Message_Updates.aiTaskStartDate, Message_Updates.aiTaskEndDate, Message_Updates.aiExtractionFlag, Message_Updates.aiSummaryRequestTime, Message_Updates.sourceOrgMessageId FROM Message_Updates WHERE accountKey ${ if (accountKey == null) "IS" else "=" } ?
        """.trimMargin(), mapper, 1) {
            bindLong(0, accountKey)
        }

        /**
         * Label used when the query is printed, naming the query file and the query.
         */
        override fun toString(): String = "MessageUpdate.sq:selectMessagesByAccountId"
    }

    /**
     * Uses the same listener wiring as the other query classes; only the SELECT differs.
     */
    private inner class SelectMailboxKeyByAccountIdQuery<out T : Any>(
        public val accountKey: Long?,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("Message_Updates", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("Message_Updates", listener = listener)
        }

        /**
         * The identifier is null because the text differs between a null and a non-null
         * accountKey.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """SELECT mailboxKey FROM Message_Updates WHERE  accountKey ${ if (accountKey == null) "IS" else "=" } ?""",
            mapper, 1) {
            bindLong(0, accountKey)
        }

        override fun toString(): String = "MessageUpdate.sq:selectMailboxKeyByAccountId"
    }

    /**
     * Holds both filters, which are bound in the order they appear in the WHERE clause.
     */
    private inner class SelectLocalMessageInfoByTimestampAndServerIdQuery<out T : Any>(
        public val accountKey: Long?,
        public val mailboxKey: Long?,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("Message_Updates", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("Message_Updates", listener = listener)
        }

        /**
         * For a null mailboxKey the inserted text is IS followed by a space, giving mailboxKey IS
         * ?. Otherwise it is =?, which parses the same as = ?.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
        |SELECT _id, flagRead, flagFavorite, flagLoaded, syncServerId, flags, timeStamp, categories, historyId
        |FROM Message_Updates WHERE accountKey ${ if (accountKey == null) "IS" else "=" } ? AND mailboxKey ${ if (mailboxKey == null) "IS " else "=" }?
        """.trimMargin(), mapper, 2) {
            bindLong(0, accountKey)
            bindLong(1, mailboxKey)
        }

        override fun toString(): String =
                "MessageUpdate.sq:selectLocalMessageInfoByTimestampAndServerId"
    }

    private inner class ForIdAndTryCountByIdsQuery<out T : Any>(
        public val _id: Collection<Long>,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("Message_Updates", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("Message_Updates", listener = listener)
        }

        /**
         * The placeholder list is recomputed from the stored collection on every call, so the
         * collection captured at creation decides both the SQL text and the bind count on each
         * re-run.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
            val _idIndexes = createArguments(count = _id.size)
            return driver.executeQuery(null, """SELECT _id, tryCount FROM Message_Updates WHERE _id IN $_idIndexes""",
                    mapper, _id.size) {
                _id.forEachIndexed { index, _id_ ->
                    bindLong(index, _id_)
                }
            }
        }

        override fun toString(): String = "MessageUpdate.sq:forIdAndTryCountByIds"
    }

    /**
     * Query for ids with tryCount > 0. Its mapper receives the raw cursor and reads only column 0.
     */
    private inner class ForIdByAccountKeyAndMailboxKeyAndRetryQuery<out T : Any>(
        public val accountKey: Long?,
        public val mailboxKey: Long?,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("Message_Updates", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("Message_Updates", listener = listener)
        }

        /**
         * Only two parameters: the comparison with 0 is literal, so accountKey binds at 0 and
         * mailboxKey at 1, even though the tryCount test sits between them in the text.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """SELECT _id FROM Message_Updates WHERE accountKey ${ if (accountKey == null) "IS" else "=" } ? AND tryCount  > 0 AND mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?""",
            mapper, 2) {
            bindLong(0, accountKey)
            bindLong(1, mailboxKey)
        }

        override fun toString(): String = "MessageUpdate.sq:forIdByAccountKeyAndMailboxKeyAndRetry"
    }

    private inner class SelectLocalMessageRetryItemQuery<out T : Any>(
        public val accountKey: Long?,
        public val mailboxKey: Long?,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("Message_Updates", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("Message_Updates", listener = listener)
        }

        /**
         * Uses the same WHERE clause as ForIdByAccountKeyAndMailboxKeyAndRetryQuery, so for one
         * account and mailbox both select the same rows, one as bare ids and this one as nine
         * columns.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
        |SELECT _id, flagRead, flagFavorite, flagLoaded, syncServerId, flags, timeStamp, categories, historyId
        |FROM Message_Updates WHERE accountKey ${ if (accountKey == null) "IS" else "=" } ? AND tryCount  > 0 AND mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?
        """.trimMargin(), mapper, 2) {
            bindLong(0, accountKey)
            bindLong(1, mailboxKey)
        }

        override fun toString(): String = "MessageUpdate.sq:selectLocalMessageRetryItem"
    }

    private inner class GetMailboxKeyQuery<out T : Any>(
        public val _id: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("Message_Updates", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("Message_Updates", listener = listener)
        }

        /**
         * The only read here whose SQL is fully static, so it passes a fixed identifier and the
         * driver may reuse the prepared statement across calls.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-182163684, """SELECT mailboxKey, mainMailboxKey, sourceMailboxKey FROM Message_Updates WHERE _id = ?""",
            mapper, 1) {
            bindLong(0, _id)
        }

        override fun toString(): String = "MessageUpdate.sq:getMailboxKey"
    }

    /**
     * Keeps the server-id collection together with the two keys; its size sets the number of
     * placeholders each time execute runs.
     */
    private inner class FindExistServerIdsQuery<out T : Any>(
        public val accountKey: Long?,
        public val mailboxKey: Long?,
        public val syncServerId: Collection<String>,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("Message_Updates", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("Message_Updates", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
            val syncServerIdIndexes = createArguments(count = syncServerId.size)
            // The parameter count is 2 + size, because account and mailbox come first in the text,
            // followed by the IN list. With mailboxKey null the text reads mailboxKey IS ?;
            // otherwise it reads mailboxKey=?.
            return driver.executeQuery(null, """SELECT syncServerId FROM Message_Updates WHERE accountKey ${ if (accountKey == null) "IS" else "=" } ? AND  mailboxKey${ if (mailboxKey == null) " IS " else "=" }? AND syncServerId IN $syncServerIdIndexes""",
                    mapper, 2 + syncServerId.size) {
                bindLong(0, accountKey)
                bindLong(1, mailboxKey)
                // Server ids start at index 2. For example, ids ["a", "b", "c"] bind at indices 2,
                // 3 and 4, for five parameters in all.
                syncServerId.forEachIndexed { index, syncServerId_ ->
                    bindString(index + 2, syncServerId_)
                }
            }
        }

        override fun toString(): String = "MessageUpdate.sq:findExistServerIds"
    }

    private inner class HasMessageInUpdateMessagesQuery<out T : Any>(
        public val _id: Collection<Long>,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("Message_Updates", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("Message_Updates", listener = listener)
        }

        /**
         * Builds the placeholders the same way as ForIdAndTryCountByIdsQuery; the result is a
         * single row holding the count.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
            val _idIndexes = createArguments(count = _id.size)
            return driver.executeQuery(null, """SELECT count(*) FROM Message_Updates WHERE _id IN $_idIndexes""",
                    mapper, _id.size) {
                _id.forEachIndexed { index, _id_ ->
                    bindLong(index, _id_)
                }
            }
        }

        override fun toString(): String = "MessageUpdate.sq:hasMessageInUpdateMessages"
    }
}

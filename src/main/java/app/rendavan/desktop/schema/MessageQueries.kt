/*
 * Runs the SQL for messages against the Message table, the ViewMessage rows that selectViewById
 * reads, and the MessageFts search table. Each read pairs a WHERE clause with a binder that fills
 * its ? placeholders in order, and messageRow turns each row into a Message; counts and
 * single-column reads map column 0 instead. Each write runs through driver.execute and then
 * notifyQueries with the table it touched, so registered listeners hear of the change. insert and
 * update share bindRow, whose placeholders follow a single column order. Six FunctionN objects
 * build a Message from 116 positional values, given either as typed arguments or as an array that
 * is checked and cast first.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import kotlin.jvm.functions.FunctionN

/**
 * transaction, createArguments and notifyQueries come from TransacterImpl. Run insert and
 * selectLastInsertedRowId in one transaction, so that both use the same connection and no other
 * insert lands between them.
 */
public class MessageQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads the 116 Message columns of a `SELECT *` row in table order; columns after them (such as
   * rfc822Size and draftInfo, or viewMailboxKey of the view) are not part of the row.
   */
  private fun messageRow(cursor: SqlCursor): Message = Message(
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
    cursor.getString(115)
  )

  /**
   * Nothing is appended to where, so callers put any ORDER BY or LIMIT inside it. argCount must
   * equal the ? count in where; selectWithoutSize, for example, passes 3 for accountKey, LIMIT and
   * OFFSET.
   */
  private fun select(label: String, where: String, argCount: Int, binder: SqlPreparedStatement.() -> Unit):
      Query<Message> = TableQuery(driver, "Message", label, "SELECT * FROM Message WHERE $where", argCount, binder,
      ::messageRow)

  /**
   * Binds each value at from plus its position, so from 1 with two ids fills placeholders 1 and 2.
   * A Long goes to bindLong and anything else is cast to String?, so a null binds NULL and a value
   * of any other type throws ClassCastException.
   */
  private fun <T> SqlPreparedStatement.bindAll(from: Int, values: Collection<T>) {
    // The collection's iteration order decides which placeholder gets which value. An IN match
    // does not depend on that order.
    values.forEachIndexed { index, value ->
      when (value) {
        is Long -> bindLong(from + index, value)
        else -> bindString(from + index, value as String?)
      }
    }
  }

  /**
   * Matches on _id alone, with no ORDER BY; once deleteByIds has removed the row, the query
   * returns nothing.
   */
  public fun selectById(_id: Long): Query<Message> = select("selectById", "_id = ?", 1) { bindLong(0, _id) }

  /**
   * The message as the view lists it: first its own mailbox row, then a row for each label
   * mailbox it is bridged to.
   */
  public fun selectViewById(_id: Long): Query<Message> = TableQuery(driver, "Message", "selectViewById",
      "SELECT * FROM ViewMessage WHERE _id = ? ORDER BY viewMailboxKey IS NOT mailboxKey", 1, { bindLong(0, _id) },
      ::messageRow)

  /**
   * createArguments(n) yields the placeholder list, for example (?, ?, ?) for three ids, and n is
   * also passed as the argument count so the two agree. Rows come newest first by timeStamp, not
   * in the order the ids were given, and an id listed twice still yields one row.
   */
  public fun selectByIds(_id: Collection<Long>): Query<Message> =
      select("selectByIds", "_id IN ${createArguments(_id.size)} ORDER BY timeStamp DESC", _id.size) { bindAll(0, _id) }

  /**
   * Matches only a row's own mailboxKey. Messages bridged into the mailbox through MessageBridge
   * are not returned here, although countUnreadByMailboxKey counts them.
   */
  public fun selectByMailboxKey(mailboxKey: Long): Query<Message> =
      select("selectByMailboxKey", "mailboxKey = ? ORDER BY timeStamp DESC", 1) { bindLong(0, mailboxKey) }

  /**
   * Covers every mailbox of the account, newest first. SQLite sorts NULL below every number, so
   * rows with a NULL timeStamp come last.
   */
  public fun selectByAccountKey(accountKey: Long): Query<Message> =
      select("selectByAccountKey", "accountKey = ? ORDER BY timeStamp DESC", 1) { bindLong(0, accountKey) }

  /**
   * The messages in the mailboxes of one type; an [accountKey] below 0 takes every account.
   */
  public fun selectByMailboxType(accountKey: Long, type: Long): Query<Message> = select("selectByMailboxType",
      "mailboxKey IN (SELECT _id FROM Mailbox WHERE type = ? AND (? < 0 OR accountKey = ?)) ORDER BY timeStamp", 3) {
    // type fills the type test in the Mailbox subquery, the first placeholder in the clause.
    bindLong(0, type)
    // accountKey is bound twice because the clause tests it twice. With -1 the test -1 < 0 is true
    // and every account's mailboxes of that type match. With 4 the test is false, so only account
    // 4's mailboxes count.
    bindLong(1, accountKey)
    bindLong(2, accountKey)
  }

  /**
   * The messages of the mailbox with this server id, and those bridged to it as a label.
   */
  public fun selectByMailboxServerId(accountKey: Long, serverId: String?): Query<Message> = select("selectByMailboxServerId",
      "mailboxKey IN (SELECT _id FROM Mailbox WHERE accountKey = ? AND serverId = ?) OR _id IN (SELECT messageId FROM " +
      "MessageBridge WHERE mailboxKey IN (SELECT _id FROM Mailbox WHERE accountKey = ? AND serverId = ?))", 4) {
    // accountKey and serverId are each bound twice: first for the subquery on the message's own
    // mailbox, then for the subquery reached through MessageBridge.
    bindLong(0, accountKey)
    // serverId = ? is never true in SQL when the bound value is NULL, so a null serverId matches
    // no mailbox and the query returns nothing.
    bindString(1, serverId)
    bindLong(2, accountKey)
    bindString(3, serverId)
  }

  /**
   * argCount is 1 + n, with mailboxKey at placeholder 0 and the n server ids after it; two ids
   * give 3.
   */
  public fun selectByMailboxKeyAndServerIds(mailboxKey: Long, syncServerId: Collection<String>): Query<Message> =
      select("selectByMailboxKeyAndServerIds", "mailboxKey = ? AND syncServerId IN ${createArguments(syncServerId.size)}",
      1 + syncServerId.size) {
    bindLong(0, mailboxKey)
    // bindAll starts at 1 so the ids land after mailboxKey; ids 'a' and 'b' fill placeholders 1
    // and 2.
    bindAll(1, syncServerId)
  }

  /**
   * The same lookup as by mailbox, but across every mailbox of the account, so a syncServerId
   * present in two of its mailboxes returns both rows.
   */
  public fun selectByAccountKeyAndServerIds(accountKey: Long, syncServerId: Collection<String>): Query<Message> =
      select("selectByAccountKeyAndServerIds", "accountKey = ? AND syncServerId IN ${createArguments(syncServerId.size)}",
      1 + syncServerId.size) {
    bindLong(0, accountKey)
    bindAll(1, syncServerId)
  }

  /**
   * Messages whose Message-ID, as stored by the client or as the server gave it, is one of these.
   */
  public fun selectByAccountKeyAndMessageIds(accountKey: Long, messageId: Collection<String>): Query<Message> {
    // indexes is built once and pasted into both IN lists, so each list has n placeholders and
    // argCount is 1 + 2n.
    val indexes = createArguments(messageId.size)
    return select("selectByAccountKeyAndMessageIds", "accountKey = ? AND (messageId IN $indexes OR srvMessageId IN $indexes)",
        1 + 2 * messageId.size) {
      // accountKey comes first, at 0, ahead of both id lists.
      bindLong(0, accountKey)
      // With two ids A and B, the messageId list takes A and B at 1 and 2.
      bindAll(1, messageId)
      // The second copy starts at 1 + n, right after the first list; for A and B that is 3 and 4,
      // which the srvMessageId list reads.
      bindAll(1 + messageId.size, messageId)
    }
  }

  /**
   * The messages of the account that carry one of these Message-IDs or answer one of them.
   */
  public fun selectRelated(accountKey: Long, messageId: Collection<String>): Query<Message> {
    // Uses the same placeholder list three times, adding srvInReplyTo to the two Message-ID
    // columns, so argCount is 1 + 3n. One id therefore brings back both the message itself and the
    // messages that answer it.
    val indexes = createArguments(messageId.size)
    return select("selectRelated", "accountKey = ? AND (srvMessageId IN $indexes OR messageId IN $indexes OR " +
        "srvInReplyTo IN $indexes) ORDER BY timeStamp", 1 + 3 * messageId.size) {
      bindLong(0, accountKey)
      // The three copies of the ids go to 1, 1 + n and 1 + 2n, matching the srvMessageId,
      // messageId and srvInReplyTo lists in order. For two ids these are 1–2, 3–4 and 5–6, giving
      // 7 arguments in all with accountKey.
      bindAll(1, messageId)
      bindAll(1 + messageId.size, messageId)
      bindAll(1 + 2 * messageId.size, messageId)
    }
  }

  /**
   * clientId is compared with =, so a message whose clientId is NULL is never found here.
   */
  public fun selectByClientId(clientId: Long): Query<Message> =
      select("selectByClientId", "clientId = ?", 1) { bindLong(0, clientId) }

  /**
   * IS ? rather than = ? lets a null protocolSearchInfo find rows whose column is NULL, which =
   * would never match. For a non-null value, IS behaves like equality.
   */
  public fun selectByMailboxKeyAndProtocolSearchInfo(mailboxKey: Long, protocolSearchInfo: String?): Query<Message> =
      select("selectByMailboxKeyAndProtocolSearchInfo", "mailboxKey = ? AND protocolSearchInfo IS ?", 2) {
    bindLong(0, mailboxKey)
    // bindString with null binds NULL, which is the case the IS comparison exists for.
    bindString(1, protocolSearchInfo)
  }

  /**
   * Oldest first, unlike the account and mailbox lists, which sort newest first.
   */
  public fun selectByConversationId(accountKey: Long, conversationId: String): Query<Message> =
      select("selectByConversationId", "accountKey = ? AND conversationId = ? ORDER BY timeStamp ASC", 2) {
    bindLong(0, accountKey)
    bindString(1, conversationId)
  }

  /**
   * Any positive aiSummaryRequestTime counts as a pending request. clearAiSummaryRequestTime sets
   * every such value to 0 and so empties this list.
   */
  public fun selectSummaryRequested(): Query<Message> =
      select("selectSummaryRequested", "aiSummaryRequestTime > 0", 0) {}

  /**
   * A row qualifies when any one of the three AI columns is set. An aiExtractionFlag of 0 with
   * both text columns NULL does not qualify.
   */
  public fun selectWithAi(): Query<Message> =
      select("selectWithAi", "aiExtraction IS NOT NULL OR aiExtractionFlag != 0 OR aiEmailClassification IS NOT NULL", 0) {}

  /**
   * Pages by _id so each page continues where the last one stopped. updateSize with a nonzero size
   * takes a row out of this filter, so advancing offset past rows that were just sized skips the
   * same number of unsized rows.
   */
  public fun selectWithoutSize(accountKey: Long, limit: Long, offset: Long): Query<Message> =
      select("selectWithoutSize", "accountKey = ? AND rfc822Size = 0 ORDER BY _id LIMIT ? OFFSET ?", 3) {
    bindLong(0, accountKey)
    // limit and offset fill LIMIT and OFFSET in that order; limit 50 with offset 100 returns the
    // 101st to 150th unsized row.
    bindLong(1, limit)
    bindLong(2, offset)
  }

  /**
   * count(*) always yields exactly one row, which is 0 when nothing matches, so the !! on column 0
   * never fails.
   */
  private fun count(label: String, where: String, argCount: Int, binder: SqlPreparedStatement.() -> Unit): Query<Long> =
      TableQuery(driver, "Message", label, "SELECT count(*) FROM Message WHERE $where", argCount, binder) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts the rows that selectWithoutSize pages through, which gives the total before paging
   * starts.
   */
  public fun countWithoutSize(accountKey: Long): Query<Long> =
      count("countWithoutSize", "accountKey = ? AND rfc822Size = 0", 1) { bindLong(0, accountKey) }

  /**
   * A message is one row tested with OR, so a message that is in the mailbox and also bridged to
   * it counts once. Two unread messages of its own plus one unread bridged message give 3.
   */
  public fun countUnreadByMailboxKey(mailboxKey: Long): Query<Long> = count("countUnreadByMailboxKey",
      "flagRead = 0 AND (mailboxKey = ? OR _id IN (SELECT messageId FROM MessageBridge WHERE mailboxKey = ?))", 2) {
    // The same mailboxKey fills both the own-mailbox test and the MessageBridge subquery.
    bindLong(0, mailboxKey)
    bindLong(1, mailboxKey)
  }

  /**
   * Counts across every account and mailbox. A row whose flagRead is NULL is not counted, since
   * NULL = 0 is not true.
   */
  public fun countUnread(): Query<Long> = count("countUnread", "flagRead = 0", 0) {}

  /**
   * Rows with a NULL accountKey are never counted, for any key.
   */
  public fun countByAccountKey(accountKey: Long): Query<Long> =
      count("countByAccountKey", "accountKey = ?", 1) { bindLong(0, accountKey) }

  /**
   * The IS NOT NULL filter keeps NULL out, so the !! on column 0 cannot fail, and DISTINCT lists
   * each account once however many messages it has.
   */
  public fun selectAccountKeys(): Query<Long> = TableQuery(driver, "Message", "selectAccountKeys",
      "SELECT DISTINCT accountKey FROM Message WHERE accountKey IS NOT NULL", 0, {}) { cursor -> cursor.getLong(0)!! }

  /**
   * last_insert_rowid belongs to the connection, so this must run on the connection that did the
   * insert, with no other row insert in between, as inside one transaction. As an ExecutableQuery
   * it has no listeners, so table changes never re-run it.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-1_024_911_370, driver, "Message.sq",
      "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Binds the 115 Message fields other than _id at placeholders 0 to 114. Each one sits one
   * position lower than the column where messageRow reads it: syncServerId is placeholder 0 here
   * and column 1 there. insert and update list their columns in this same order, so moving a line
   * here also means moving the column in both statements.
   */
  private fun SqlPreparedStatement.bindRow(Message: Message) {
    // Read back at column 1. The two ServerIds queries match this column with IN, so a message
    // whose syncServerId is NULL is never found by them.
    bindString(0, Message.syncServerId)
    // A nullable Long: a null binds NULL, and messageRow then reads null at column 2 rather than
    // 0.
    bindLong(1, Message.syncServerTimeStamp)
    bindString(2, Message.displayName)
    // timeStamp orders every sorted list in this class. A NULL sorts before every number, so such
    // a message comes last in the DESC lists and first in selectByConversationId,
    // selectByMailboxType and selectRelated.
    bindLong(3, Message.timeStamp)
    bindString(4, Message.subject)
    // flagRead is nullable. countUnread and countUnreadByMailboxKey count only rows where it is
    // exactly 0, and updateFlagReadByMailboxKey overwrites it per mailbox.
    bindLong(5, Message.flagRead)
    bindLong(6, Message.flagLoaded)
    bindLong(7, Message.flagFavorite)
    bindLong(8, Message.flagAttachment)
    bindLong(9, Message.flags)
    // clientId is the key selectByClientId looks up.
    bindLong(10, Message.clientId)
    // messageId is one of the two columns that selectByAccountKeyAndMessageIds searches, and one
    // of the three that selectRelated searches.
    bindString(11, Message.messageId)
    // mailboxKey decides which mailbox lists and counts include the message. It is also the column
    // updateFlagReadByMailboxKey and clearNewMailByMailboxKey act on.
    bindLong(12, Message.mailboxKey)
    // A null accountKey keeps the row out of selectAccountKeys and out of every per-account query,
    // count and delete.
    bindLong(13, Message.accountKey)
    // The address lists at 14 to 18 are bound as the strings the Message holds; nothing here
    // splits or checks them.
    bindString(14, Message.fromList)
    bindString(15, Message.toList)
    bindString(16, Message.ccList)
    bindString(17, Message.bccList)
    bindString(18, Message.replyToList)
    bindString(19, Message.meetingInfo)
    bindString(20, Message.snippet)
    // protocolSearchInfo may be null. selectByMailboxKeyAndProtocolSearchInfo compares it with IS,
    // so a null here is found by a null search.
    bindString(21, Message.protocolSearchInfo)
    bindString(22, Message.threadTopic)
    bindString(23, Message.syncData)
    bindLong(24, Message.flagSeen)
    bindString(25, Message.priority)
    // clearSmimeFlags resets smimeFlags to 0 on every row, together with smimeSignatureState at 33
    // and smimeError at 36.
    bindLong(26, Message.smimeFlags)
    bindString(27, Message.smimeSignature)
    bindLong(28, Message.flagsFetchError)
    bindLong(29, Message.bodyType)
    bindString(30, Message.newMeetingInfo)
    // conversationId is what selectByConversationId compares within one account.
    bindString(31, Message.conversationId)
    bindString(32, Message.conversationIndex)
    bindLong(33, Message.smimeSignatureState)
    bindLong(34, Message.flagFavoriteComplete)
    bindString(35, Message.failedRecipients)
    bindLong(36, Message.smimeError)
    bindString(37, Message.categories)
    bindLong(38, Message.trackingFlags)
    bindLong(39, Message.flags2)
    bindLong(40, Message.lastReplyTime)
    bindLong(41, Message.sourceMailboxKey)
    // flagStartDate is the first field that messageRow reads with !!, at column 43. From here on,
    // the fields that never bind NULL are 42 to 44, 46 to 52, 54, 59, 70, 79, 84, 104, 107, 108
    // and 110 to 113.
    bindLong(42, Message.flagStartDate)
    bindLong(43, Message.flagDueDate)
    bindLong(44, Message.flagCompleteDate)
    // flagInfo at 45 is the only nullable field in the run from 42 to 52.
    bindString(45, Message.flagInfo)
    bindLong(46, Message.flagInlineAttachments)
    bindLong(47, Message.markView)
    bindLong(48, Message.flagViewStartDate)
    bindLong(49, Message.flagViewEndDate)
    bindLong(50, Message.flagViewCompleteDate)
    bindLong(51, Message.flagReminder)
    bindLong(52, Message.flagReminderStatus)
    // clearSearchKeyword sets searchKeyword to NULL on every row. update writes back whatever the
    // Message holds, so a Message read before that call restores the old keyword.
    bindString(53, Message.searchKeyword)
    bindLong(54, Message.flagCalendarLoaded)
    bindString(55, Message.displayTo)
    bindString(56, Message.fromAddress)
    // flagNewMail is nullable. clearNewMailByMailboxKey touches only rows where it is non-zero, so
    // a NULL stays NULL.
    bindLong(57, Message.flagNewMail)
    bindString(58, Message.fromDomain)
    // flagError is a non-null Long in Message, so this placeholder never receives NULL from here.
    bindLong(59, Message.flagError)
    bindString(60, Message.irmId)
    bindString(61, Message.irmName)
    bindString(62, Message.irmDescription)
    bindString(63, Message.irmContentOwner)
    bindLong(64, Message.irmExpiryDate)
    bindLong(65, Message.irmPolicyFlags)
    bindString(66, Message.flagSubject)
    bindString(67, Message.flagType)
    bindLong(68, Message.delaySendTime)
    bindLong(69, Message.delaySendType)
    bindLong(70, Message.sensitivity)
    // srvMessageId is the Message-ID as the server gave it. selectByAccountKeyAndMessageIds and
    // selectRelated search it alongside messageId.
    bindString(71, Message.srvMessageId)
    // srvInReplyTo is the third column selectRelated searches, and it is how replies to the given
    // ids are found.
    bindString(72, Message.srvInReplyTo)
    bindString(73, Message.messageHeader)
    bindLong(74, Message.signatureKey)
    bindLong(75, Message.flagErrorDetail)
    // mainMailboxKey is a column apart from mailboxKey at 12; only mailboxKey drives the queries
    // in this class.
    bindLong(76, Message.mainMailboxKey)
    bindString(77, Message.connectedAccountId)
    bindString(78, Message.classification)
    // senderTimestamp is non-null and separate from timeStamp at 3, which alone orders the lists
    // here.
    bindLong(79, Message.senderTimestamp)
    bindString(80, Message.referredConversationIndex)
    bindLong(81, Message.referredMessageDateReceived)
    bindString(82, Message.messageClientId)
    bindString(83, Message.linkEwsId)
    bindLong(84, Message.deleteFlags)
    // This is the message's own tryCount column, distinct from the tryCount of MessageMove rows.
    bindLong(85, Message.tryCount)
    bindString(86, Message.ewsChangeKey)
    bindLong(87, Message.historyId)
    bindLong(88, Message.messageType)
    bindString(89, Message.draftId)
    // messageReferences is stored as one string, and none of the Message-ID searches here look
    // inside it.
    bindString(90, Message.messageReferences)
    bindString(91, Message.nrlLink)
    bindLong(92, Message.flagsDMS)
    bindString(93, Message.uid)
    bindLong(94, Message.metaGraphKey)
    bindLong(95, Message.inboxFocused)
    bindLong(96, Message.flagMimeLoaded)
    bindString(97, Message.primaryMessageId)
    bindLong(98, Message.messageAttribute)
    bindLong(99, Message.gmailOption)
    bindLong(100, Message.primaryFocusInbox)
    bindLong(101, Message.sendMailAsId)
    // aiEmailClassification, together with aiExtraction at 105 and aiExtractionFlag at 112,
    // decides whether selectWithAi returns the row.
    bindString(102, Message.aiEmailClassification)
    bindLong(103, Message.aiFeedback)
    bindLong(104, Message.aiEmailStatus)
    bindString(105, Message.aiExtraction)
    bindLong(106, Message.aiExtractionFeedback)
    // isHidden is non-null. clearHidden sets every non-zero value to 0, and a later update with a
    // Message read earlier writes the old value back.
    bindLong(107, Message.isHidden)
    bindLong(108, Message.syncMark)
    bindString(109, Message.unifiedIgnoreTaskIds)
    bindLong(110, Message.aiTaskStartDate)
    bindLong(111, Message.aiTaskEndDate)
    bindLong(112, Message.aiExtractionFlag)
    // A value above 0 puts the row in selectSummaryRequested, and clearAiSummaryRequestTime resets
    // it to 0.
    bindLong(113, Message.aiSummaryRequestTime)
    // Placeholder 114 is the last field; update binds _id after it, at 115.
    bindString(114, Message.sourceOrgMessageId)
  }

  /**
   * _id is left out of the column list, so SQLite assigns it; read it with selectLastInsertedRowId.
   */
  public fun insert(Message: Message) {
    // 115 placeholders, one per listed column. rfc822Size and draftInfo are not in the list
    // either, so a new row gets whatever the table definition gives them until updateSize or
    // updateDraftInfo runs.
    driver.execute(1_392_668_221, """
        |INSERT INTO Message(syncServerId, syncServerTimeStamp, displayName, timeStamp, subject, flagRead, flagLoaded, flagFavorite, flagAttachment, flags, clientId, messageId, mailboxKey, accountKey, fromList, toList, ccList, bccList, replyToList, meetingInfo, snippet, protocolSearchInfo, threadTopic, syncData, flagSeen, priority, smimeFlags, smimeSignature, flagsFetchError, bodyType, newMeetingInfo, conversationId, conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients, smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey, flagStartDate, flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments, markView, flagViewStartDate, flagViewEndDate, flagViewCompleteDate, flagReminder, flagReminderStatus, searchKeyword, flagCalendarLoaded, displayTo, fromAddress, flagNewMail, fromDomain, flagError, irmId, irmName, irmDescription, irmContentOwner, irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime, delaySendType, sensitivity, srvMessageId, srvInReplyTo, messageHeader, signatureKey, flagErrorDetail, mainMailboxKey, connectedAccountId, classification, senderTimestamp, referredConversationIndex, referredMessageDateReceived, messageClientId, linkEwsId, deleteFlags, tryCount, ewsChangeKey, historyId, messageType, draftId, messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused, flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox, sendMailAsId, aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction, aiExtractionFeedback, isHidden, syncMark, unifiedIgnoreTaskIds, aiTaskStartDate, aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime, sourceOrgMessageId)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 115) {
      // bindRow fills placeholders 0 to 114, so the argument count of 115 must change whenever a
      // column is added to or removed from the list.
      bindRow(Message)
    }
    // Only Message listeners are notified; the search row is written separately through
    // replaceFts.
    notifyQueries(1_392_668_221) { emit -> emit("Message") }
  }

  /**
   * Writes every column of the row with this _id.
   */
  public fun update(Message: Message) {
    // rfc822Size and draftInfo are not in the SET list, so they keep their values. Every other
    // field takes the Message's value, so fields changed in the table since the Message was read
    // are lost. An _id with no row changes nothing and raises no error.
    driver.execute(-715_883_502, """
        |UPDATE Message SET syncServerId = ?, syncServerTimeStamp = ?, displayName = ?, timeStamp = ?, subject = ?, flagRead = ?, flagLoaded = ?, flagFavorite = ?, flagAttachment = ?, flags = ?, clientId = ?, messageId = ?, mailboxKey = ?, accountKey = ?, fromList = ?, toList = ?, ccList = ?, bccList = ?, replyToList = ?, meetingInfo = ?, snippet = ?, protocolSearchInfo = ?, threadTopic = ?, syncData = ?, flagSeen = ?, priority = ?, smimeFlags = ?, smimeSignature = ?, flagsFetchError = ?, bodyType = ?, newMeetingInfo = ?, conversationId = ?, conversationIndex = ?, smimeSignatureState = ?, flagFavoriteComplete = ?, failedRecipients = ?, smimeError = ?, categories = ?, trackingFlags = ?, flags2 = ?, lastReplyTime = ?, sourceMailboxKey = ?, flagStartDate = ?, flagDueDate = ?, flagCompleteDate = ?, flagInfo = ?, flagInlineAttachments = ?, markView = ?, flagViewStartDate = ?, flagViewEndDate = ?, flagViewCompleteDate = ?, flagReminder = ?, flagReminderStatus = ?, searchKeyword = ?, flagCalendarLoaded = ?, displayTo = ?, fromAddress = ?, flagNewMail = ?, fromDomain = ?, flagError = ?, irmId = ?, irmName = ?, irmDescription = ?, irmContentOwner = ?, irmExpiryDate = ?, irmPolicyFlags = ?, flagSubject = ?, flagType = ?, delaySendTime = ?, delaySendType = ?, sensitivity = ?, srvMessageId = ?, srvInReplyTo = ?, messageHeader = ?, signatureKey = ?, flagErrorDetail = ?, mainMailboxKey = ?, connectedAccountId = ?, classification = ?, senderTimestamp = ?, referredConversationIndex = ?, referredMessageDateReceived = ?, messageClientId = ?, linkEwsId = ?, deleteFlags = ?, tryCount = ?, ewsChangeKey = ?, historyId = ?, messageType = ?, draftId = ?, messageReferences = ?, nrlLink = ?, flagsDMS = ?, uid = ?, metaGraphKey = ?, inboxFocused = ?, flagMimeLoaded = ?, primaryMessageId = ?, messageAttribute = ?, gmailOption = ?, primaryFocusInbox = ?, sendMailAsId = ?, aiEmailClassification = ?, aiFeedback = ?, aiEmailStatus = ?, aiExtraction = ?, aiExtractionFeedback = ?, isHidden = ?, syncMark = ?, unifiedIgnoreTaskIds = ?, aiTaskStartDate = ?, aiTaskEndDate = ?, aiExtractionFlag = ?, aiSummaryRequestTime = ?, sourceOrgMessageId = ?
        |WHERE _id = ?
        """.trimMargin(), 116) {
      // The SET list uses the same order as the INSERT column list, so bindRow's placeholders 0 to
      // 114 line up with both statements.
      bindRow(Message)
      // _id takes placeholder 115, after bindRow's 0 to 114, to match the WHERE that follows the
      // SET list.
      bindLong(115, Message._id)
    }
    notifyQueries(-715_883_502) { emit -> emit("Message") }
  }

  /**
   * Runs one statement under its fixed identifier and then notifies Message listeners; every write
   * below follows this pattern.
   */
  private fun write(identifier: Int, statement: String, argCount: Int, binder: SqlPreparedStatement.() -> Unit) {
    driver.execute(identifier, statement, argCount, binder)
    // Listeners are notified even when the statement changed no row.
    notifyQueries(identifier) { emit -> emit("Message") }
  }

  /**
   * The IN list grows with the number of ids, and bindAll fills it from 0. Only Message rows are
   * removed; MessageFts rows with the same docid are not touched here.
   */
  public fun deleteByIds(_id: Collection<Long>): Unit =
      write(-1_981_044_309, "DELETE FROM Message WHERE _id IN ${createArguments(_id.size)}", _id.size) { bindAll(0, _id) }

  /**
   * Rows with a NULL accountKey are never deleted by this.
   */
  public fun deleteByAccountKey(accountKey: Long): Unit =
      write(-388_175_092, "DELETE FROM Message WHERE accountKey = ?", 1) { bindLong(0, accountKey) }

  /**
   * Acts on rows whose own mailboxKey matches. Messages bridged into the mailbox keep their flag,
   * although countUnreadByMailboxKey counts them.
   */
  public fun updateFlagReadByMailboxKey(flagRead: Long, mailboxKey: Long): Unit =
      write(1_171_630_045, "UPDATE Message SET flagRead = ? WHERE mailboxKey = ?", 2) {
    // flagRead comes first and mailboxKey second, in the order of the ? in the statement.
    bindLong(0, flagRead)
    bindLong(1, mailboxKey)
  }

  /**
   * The != 0 test skips rows that are already 0 and rows whose flag is NULL, which stays NULL.
   */
  public fun clearNewMailByMailboxKey(mailboxKey: Long): Unit =
      write(-1_645_802_996, "UPDATE Message SET flagNewMail = 0 WHERE mailboxKey = ? AND flagNewMail != 0", 1) {
    bindLong(0, mailboxKey)
  }

  /**
   * There is no WHERE, so every row is written, including rows that are already 0.
   */
  public fun clearSmimeFlags(): Unit =
      write(688_240_151, "UPDATE Message SET smimeFlags = 0, smimeError = 0, smimeSignatureState = 0", 0) {}

  /**
   * The WHERE leaves rows that are already NULL unwritten.
   */
  public fun clearSearchKeyword(): Unit =
      write(-300_582_670, "UPDATE Message SET searchKeyword = NULL WHERE searchKeyword IS NOT NULL", 0) {}

  /**
   * Makes every hidden row visible again; rows already at 0 are not rewritten.
   */
  public fun clearHidden(): Unit = write(1_540_906_003, "UPDATE Message SET isHidden = 0 WHERE isHidden != 0", 0) {}

  /**
   * Empties selectSummaryRequested, which looks for values above 0.
   */
  public fun clearAiSummaryRequestTime(): Unit =
      write(-1_214_617_775, "UPDATE Message SET aiSummaryRequestTime = 0 WHERE aiSummaryRequestTime != 0", 0) {}

  /**
   * A draft's reply state: whether the original message is appended, and where its quote starts.
   */
  public fun selectDraftInfo(_id: Long): Query<Long> = TableQuery(driver, "Message", "selectDraftInfo",
      "SELECT draftInfo FROM Message WHERE _id = ?", 1, { bindLong(0, _id) }) { cursor -> cursor.getLong(0)!! }

  /**
   * draftInfo is not a Message field, so insert and update never write it. This method and
   * selectDraftInfo are the only code here that touches it.
   */
  public fun updateDraftInfo(draftInfo: Long, _id: Long): Unit =
      write(-1_790_343_112, "UPDATE Message SET draftInfo = ? WHERE _id = ?", 2) {
    // Value first, then _id, in the order of the ? in the statement.
    bindLong(0, draftInfo)
    bindLong(1, _id)
  }

  /**
   * rfc822Size lies outside Message, as draftInfo does. A nonzero size takes the row out of
   * selectWithoutSize and countWithoutSize, and 0 puts it back.
   */
  public fun updateSize(rfc822Size: Long, _id: Long): Unit =
      write(412_006_588, "UPDATE Message SET rfc822Size = ? WHERE _id = ?", 2) {
    // rfc822Size first, then _id, in statement order.
    bindLong(0, rfc822Size)
    bindLong(1, _id)
  }

  /**
   * Writes the search row of one message again (docid is the message id).
   */
  public fun replaceFts(docid: Long, from: String?, to: String?, cc: String?, subject: String?, category: String?,
      attachment: String?, body: String?) {
    // INSERT OR REPLACE first drops any row with the same docid, so calling this twice for one
    // message leaves a single search row holding the second call's text. "from" and "to" are
    // quoted because both are SQL keywords.
    driver.execute(-864_349_120, """
        |INSERT OR REPLACE INTO MessageFts(docid, "from", "to", cc, subject, category, attachment, body)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
      // The seven text values follow docid in the order of the column list, and each null binds
      // NULL.
      bindLong(0, docid)
      bindString(1, from)
      bindString(2, to)
      bindString(3, cc)
      bindString(4, subject)
      bindString(5, category)
      bindString(6, attachment)
      bindString(7, body)
    }
    // Only MessageFts is notified, so queries registered on Message are not told of this write.
    notifyQueries(-864_349_120) { emit -> emit("MessageFts") }
  }
  /**
   * Builds one Message from a row of 116 column values. Callers can use the typed invoke, or the
   * FunctionN vararg entry point, which checks and casts each value before delegating.
   */
  internal object FindConversationIdForMimeMessageMapper : FunctionN<Message> {
      /**
       * Must match both the count checked in the vararg invoke and the parameter count of the typed
       * invoke. All three are 116, covering indices 0 to 115.
       */
      override val arity: Int
          get() = 116

      /**
       * Parameters are positional and must follow the Message constructor order exactly. Long and
       * String columns are interleaved, so moving one of two neighbours of the same type still
       * compiles but silently swaps their values.
       */
      fun invoke(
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
          flags_: Long?,
          clientId: Long?,
          messageId: String?,
          mailboxKey: Long?,
          accountKey_: Long?,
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
          srvMessageId_: String?,
          srvInReplyTo_: String?,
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
      ): Message {
          // Every argument goes to the constructor slot at the same position, with no defaulting or
          // conversion. Nulls therefore reach Message unchanged.
          return Message(_id, syncServerId, syncServerTimeStamp, displayName, timeStamp, subject,
                  flagRead, flagLoaded, flagFavorite, flagAttachment, flags_, clientId, messageId,
                  mailboxKey, accountKey_, fromList, toList, ccList, bccList, replyToList, meetingInfo,
                  snippet, protocolSearchInfo, threadTopic, syncData, flagSeen, priority, smimeFlags,
                  smimeSignature, flagsFetchError, bodyType, newMeetingInfo, conversationId,
                  conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients,
                  smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey,
                  flagStartDate, flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments,
                  markView, flagViewStartDate, flagViewEndDate, flagViewCompleteDate, flagReminder,
                  flagReminderStatus, searchKeyword, flagCalendarLoaded, displayTo, fromAddress,
                  flagNewMail, fromDomain, flagError, irmId, irmName, irmDescription, irmContentOwner,
                  irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime, delaySendType,
                  sensitivity, srvMessageId_, srvInReplyTo_, messageHeader, signatureKey,
                  flagErrorDetail, mainMailboxKey, connectedAccountId, classification, senderTimestamp,
                  referredConversationIndex, referredMessageDateReceived, messageClientId, linkEwsId,
                  deleteFlags, tryCount, ewsChangeKey, historyId, messageType, draftId,
                  messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused,
                  flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox,
                  sendMailAsId, aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction,
                  aiExtractionFeedback, isHidden, syncMark, unifiedIgnoreTaskIds, aiTaskStartDate,
                  aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime, sourceOrgMessageId)
      }

      /**
       * Entry point for callers holding the values as an untyped array. Any bad value surfaces as an
       * exception here, and no Message is built unless every cast succeeds.
       */
      override fun invoke(vararg args: Any?): Message {
          // Rejects an array of the wrong size with IllegalArgumentException before any index is
          // read. A 115-element array fails here rather than with an index error at args[115].
          require(args.size == 116) { "Expected 116 arguments" }
          // The cast style encodes nullability. The 23 non-null columns (0, 43 to 45, 47 to 53, 55,
          // 60, 71, 80, 85, 105, 108, 109, 111 to 114) go through Number, so any numeric box is
          // accepted: Int 7 becomes 7L, Double 7.9 truncates to 7L, and null throws. Nullable Long
          // columns use a plain cast, which accepts null but throws ClassCastException on an Int, so
          // callers must box those as Long.
          return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as Long?, args[3] as String?,
                  args[4] as Long?, args[5] as String?, args[6] as Long?, args[7] as Long?, args[8] as
                  Long?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as String?,
                  args[13] as Long?, args[14] as Long?, args[15] as String?, args[16] as String?,
                  args[17] as String?, args[18] as String?, args[19] as String?, args[20] as String?,
                  args[21] as String?, args[22] as String?, args[23] as String?, args[24] as String?,
                  args[25] as Long?, args[26] as String?, args[27] as Long?, args[28] as String?,
                  args[29] as Long?, args[30] as Long?, args[31] as String?, args[32] as String?,
                  args[33] as String?, args[34] as Long?, args[35] as Long?, args[36] as String?,
                  args[37] as Long?, args[38] as String?, args[39] as Long?, args[40] as Long?,
                  args[41] as Long?, args[42] as Long?, (args[43] as Number).toLong(),
                  (args[44] as Number).toLong(), (args[45] as Number).toLong(), args[46] as String?,
                  (args[47] as Number).toLong(), (args[48] as Number).toLong(),
                  (args[49] as Number).toLong(), (args[50] as Number).toLong(),
                  (args[51] as Number).toLong(), (args[52] as Number).toLong(),
                  (args[53] as Number).toLong(), args[54] as String?, (args[55] as Number).toLong(),
                  args[56] as String?, args[57] as String?, args[58] as Long?, args[59] as String?,
                  (args[60] as Number).toLong(), args[61] as String?, args[62] as String?, args[63] as
                  String?, args[64] as String?, args[65] as Long?, args[66] as Long?, args[67] as
                  String?, args[68] as String?, args[69] as Long?, args[70] as Long?,
                  (args[71] as Number).toLong(), args[72] as String?, args[73] as String?, args[74] as
                  String?, args[75] as Long?, args[76] as Long?, args[77] as Long?, args[78] as
                  String?, args[79] as String?, (args[80] as Number).toLong(), args[81] as String?,
                  args[82] as Long?, args[83] as String?, args[84] as String?,
                  (args[85] as Number).toLong(), args[86] as Long?, args[87] as String?, args[88] as
                  Long?, args[89] as Long?, args[90] as String?, args[91] as String?, args[92] as
                  String?, args[93] as Long?, args[94] as String?, args[95] as Long?, args[96] as
                  Long?, args[97] as Long?, args[98] as String?, args[99] as Long?, args[100] as
                  Long?, args[101] as Long?, args[102] as Long?, args[103] as String?, args[104] as
                  Long?, (args[105] as Number).toLong(), args[106] as String?, args[107] as Long?,
                  (args[108] as Number).toLong(), (args[109] as Number).toLong(), args[110] as
                  String?, (args[111] as Number).toLong(), (args[112] as Number).toLong(),
                  (args[113] as Number).toLong(), (args[114] as Number).toLong(), args[115] as String?)
      }
  }

  /**
   * Turns a row of 116 column values into a Message. The vararg invoke validates and casts the raw
   * array, then hands off to the typed invoke.
   */
  internal object FindConversationIdForMimeMessageByAllMapper : FunctionN<Message> {
      /**
       * Kept in step with the size check in the vararg invoke and with the typed parameter list.
       * Changing one without the others breaks the FunctionN contract or the casts.
       */
      override val arity: Int
          get() = 116

      /**
       * Argument order is the Message constructor order. Neighbouring parameters of the same type,
       * such as flagStartDate and flagDueDate, can be swapped without a compile error, so reorder
       * only together with the constructor.
       */
      fun invoke(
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
          flags_: Long?,
          clientId: Long?,
          messageId: String?,
          mailboxKey: Long?,
          accountKey_: Long?,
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
          srvMessageId_: String?,
          srvInReplyTo_: String?,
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
      ): Message {
          // A straight positional pass-through: no value is defaulted, converted or checked, and
          // null arguments stay null in the Message.
          return Message(_id, syncServerId, syncServerTimeStamp, displayName, timeStamp, subject,
                  flagRead, flagLoaded, flagFavorite, flagAttachment, flags_, clientId, messageId,
                  mailboxKey, accountKey_, fromList, toList, ccList, bccList, replyToList, meetingInfo,
                  snippet, protocolSearchInfo, threadTopic, syncData, flagSeen, priority, smimeFlags,
                  smimeSignature, flagsFetchError, bodyType, newMeetingInfo, conversationId,
                  conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients,
                  smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey,
                  flagStartDate, flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments,
                  markView, flagViewStartDate, flagViewEndDate, flagViewCompleteDate, flagReminder,
                  flagReminderStatus, searchKeyword, flagCalendarLoaded, displayTo, fromAddress,
                  flagNewMail, fromDomain, flagError, irmId, irmName, irmDescription, irmContentOwner,
                  irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime, delaySendType,
                  sensitivity, srvMessageId_, srvInReplyTo_, messageHeader, signatureKey,
                  flagErrorDetail, mainMailboxKey, connectedAccountId, classification, senderTimestamp,
                  referredConversationIndex, referredMessageDateReceived, messageClientId, linkEwsId,
                  deleteFlags, tryCount, ewsChangeKey, historyId, messageType, draftId,
                  messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused,
                  flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox,
                  sendMailAsId, aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction,
                  aiExtractionFeedback, isHidden, syncMark, unifiedIgnoreTaskIds, aiTaskStartDate,
                  aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime, sourceOrgMessageId)
      }

      /**
       * Used when the values arrive as Any? in an array. Every cast happens before construction, so
       * a bad element throws and no Message is returned.
       */
      override fun invoke(vararg args: Any?): Message {
          // A wrong-sized array throws IllegalArgumentException with this message before any element
          // is cast. That keeps index errors from masking the real mismatch.
          require(args.size == 116) { "Expected 116 arguments" }
          // Non-null columns (0, 43 to 45, 47 to 53, 55, 60, 71, 80, 85, 105, 108, 109, 111 to 114;
          // 23 in all) are read through Number, so an Int 3 becomes 3L and a Double 3.6 becomes 3L,
          // but a null throws. Nullable Long columns are cast directly to Long?, so null passes
          // through while a boxed Int throws ClassCastException. String columns accept only String
          // or null.
          return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as Long?, args[3] as String?,
                  args[4] as Long?, args[5] as String?, args[6] as Long?, args[7] as Long?, args[8] as
                  Long?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as String?,
                  args[13] as Long?, args[14] as Long?, args[15] as String?, args[16] as String?,
                  args[17] as String?, args[18] as String?, args[19] as String?, args[20] as String?,
                  args[21] as String?, args[22] as String?, args[23] as String?, args[24] as String?,
                  args[25] as Long?, args[26] as String?, args[27] as Long?, args[28] as String?,
                  args[29] as Long?, args[30] as Long?, args[31] as String?, args[32] as String?,
                  args[33] as String?, args[34] as Long?, args[35] as Long?, args[36] as String?,
                  args[37] as Long?, args[38] as String?, args[39] as Long?, args[40] as Long?,
                  args[41] as Long?, args[42] as Long?, (args[43] as Number).toLong(),
                  (args[44] as Number).toLong(), (args[45] as Number).toLong(), args[46] as String?,
                  (args[47] as Number).toLong(), (args[48] as Number).toLong(),
                  (args[49] as Number).toLong(), (args[50] as Number).toLong(),
                  (args[51] as Number).toLong(), (args[52] as Number).toLong(),
                  (args[53] as Number).toLong(), args[54] as String?, (args[55] as Number).toLong(),
                  args[56] as String?, args[57] as String?, args[58] as Long?, args[59] as String?,
                  (args[60] as Number).toLong(), args[61] as String?, args[62] as String?, args[63] as
                  String?, args[64] as String?, args[65] as Long?, args[66] as Long?, args[67] as
                  String?, args[68] as String?, args[69] as Long?, args[70] as Long?,
                  (args[71] as Number).toLong(), args[72] as String?, args[73] as String?, args[74] as
                  String?, args[75] as Long?, args[76] as Long?, args[77] as Long?, args[78] as
                  String?, args[79] as String?, (args[80] as Number).toLong(), args[81] as String?,
                  args[82] as Long?, args[83] as String?, args[84] as String?,
                  (args[85] as Number).toLong(), args[86] as Long?, args[87] as String?, args[88] as
                  Long?, args[89] as Long?, args[90] as String?, args[91] as String?, args[92] as
                  String?, args[93] as Long?, args[94] as String?, args[95] as Long?, args[96] as
                  Long?, args[97] as Long?, args[98] as String?, args[99] as Long?, args[100] as
                  Long?, args[101] as Long?, args[102] as Long?, args[103] as String?, args[104] as
                  Long?, (args[105] as Number).toLong(), args[106] as String?, args[107] as Long?,
                  (args[108] as Number).toLong(), (args[109] as Number).toLong(), args[110] as
                  String?, (args[111] as Number).toLong(), (args[112] as Number).toLong(),
                  (args[113] as Number).toLong(), (args[114] as Number).toLong(), args[115] as String?)
      }
  }

  /**
   * Maps one row of 116 column values onto a Message, either from typed arguments or from an untyped
   * array through FunctionN.
   */
  internal object FindConversationIdForMimeMessageByInReplyToMapper : FunctionN<Message> {
      /**
       * The value reported to FunctionN callers. It has to equal both the 116 in the size check and
       * the typed invoke's parameter count, or the casts by index go wrong.
       */
      override val arity: Int
          get() = 116

      /**
       * Parameter positions mirror the Message constructor one to one. Because same-typed columns
       * sit next to each other, a reorder here that is not matched in the constructor compiles but
       * stores values in the wrong fields.
       */
      fun invoke(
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
          flags_: Long?,
          clientId: Long?,
          messageId: String?,
          mailboxKey: Long?,
          accountKey_: Long?,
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
          srvMessageId_: String?,
          srvInReplyTo_: String?,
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
      ): Message {
          // Forwards each argument to the constructor position it came from. Nothing is defaulted or
          // converted, so a null column yields a null field.
          return Message(_id, syncServerId, syncServerTimeStamp, displayName, timeStamp, subject,
                  flagRead, flagLoaded, flagFavorite, flagAttachment, flags_, clientId, messageId,
                  mailboxKey, accountKey_, fromList, toList, ccList, bccList, replyToList, meetingInfo,
                  snippet, protocolSearchInfo, threadTopic, syncData, flagSeen, priority, smimeFlags,
                  smimeSignature, flagsFetchError, bodyType, newMeetingInfo, conversationId,
                  conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients,
                  smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey,
                  flagStartDate, flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments,
                  markView, flagViewStartDate, flagViewEndDate, flagViewCompleteDate, flagReminder,
                  flagReminderStatus, searchKeyword, flagCalendarLoaded, displayTo, fromAddress,
                  flagNewMail, fromDomain, flagError, irmId, irmName, irmDescription, irmContentOwner,
                  irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime, delaySendType,
                  sensitivity, srvMessageId_, srvInReplyTo_, messageHeader, signatureKey,
                  flagErrorDetail, mainMailboxKey, connectedAccountId, classification, senderTimestamp,
                  referredConversationIndex, referredMessageDateReceived, messageClientId, linkEwsId,
                  deleteFlags, tryCount, ewsChangeKey, historyId, messageType, draftId,
                  messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused,
                  flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox,
                  sendMailAsId, aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction,
                  aiExtractionFeedback, isHidden, syncMark, unifiedIgnoreTaskIds, aiTaskStartDate,
                  aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime, sourceOrgMessageId)
      }

      /**
       * Array form of the mapper. It either returns a fully built Message or throws on the first
       * element that fails its cast.
       */
      override fun invoke(vararg args: Any?): Message {
          // Guards every later index. A wrong-sized array fails here with IllegalArgumentException
          // instead of an out-of-bounds error partway through the casts.
          require(args.size == 116) { "Expected 116 arguments" }
          // Columns declared non-null (indices 0, 43 to 45, 47 to 53, 55, 60, 71, 80, 85, 105, 108,
          // 109, 111 to 114) are widened through Number. For example, Int 12 gives 12L and Double
          // 12.5 gives 12L, while null throws. Nullable Long columns take a direct Long? cast: null
          // is kept, but an Int in that slot throws ClassCastException.
          return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as Long?, args[3] as String?,
                  args[4] as Long?, args[5] as String?, args[6] as Long?, args[7] as Long?, args[8] as
                  Long?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as String?,
                  args[13] as Long?, args[14] as Long?, args[15] as String?, args[16] as String?,
                  args[17] as String?, args[18] as String?, args[19] as String?, args[20] as String?,
                  args[21] as String?, args[22] as String?, args[23] as String?, args[24] as String?,
                  args[25] as Long?, args[26] as String?, args[27] as Long?, args[28] as String?,
                  args[29] as Long?, args[30] as Long?, args[31] as String?, args[32] as String?,
                  args[33] as String?, args[34] as Long?, args[35] as Long?, args[36] as String?,
                  args[37] as Long?, args[38] as String?, args[39] as Long?, args[40] as Long?,
                  args[41] as Long?, args[42] as Long?, (args[43] as Number).toLong(),
                  (args[44] as Number).toLong(), (args[45] as Number).toLong(), args[46] as String?,
                  (args[47] as Number).toLong(), (args[48] as Number).toLong(),
                  (args[49] as Number).toLong(), (args[50] as Number).toLong(),
                  (args[51] as Number).toLong(), (args[52] as Number).toLong(),
                  (args[53] as Number).toLong(), args[54] as String?, (args[55] as Number).toLong(),
                  args[56] as String?, args[57] as String?, args[58] as Long?, args[59] as String?,
                  (args[60] as Number).toLong(), args[61] as String?, args[62] as String?, args[63] as
                  String?, args[64] as String?, args[65] as Long?, args[66] as Long?, args[67] as
                  String?, args[68] as String?, args[69] as Long?, args[70] as Long?,
                  (args[71] as Number).toLong(), args[72] as String?, args[73] as String?, args[74] as
                  String?, args[75] as Long?, args[76] as Long?, args[77] as Long?, args[78] as
                  String?, args[79] as String?, (args[80] as Number).toLong(), args[81] as String?,
                  args[82] as Long?, args[83] as String?, args[84] as String?,
                  (args[85] as Number).toLong(), args[86] as Long?, args[87] as String?, args[88] as
                  Long?, args[89] as Long?, args[90] as String?, args[91] as String?, args[92] as
                  String?, args[93] as Long?, args[94] as String?, args[95] as Long?, args[96] as
                  Long?, args[97] as Long?, args[98] as String?, args[99] as Long?, args[100] as
                  Long?, args[101] as Long?, args[102] as Long?, args[103] as String?, args[104] as
                  Long?, (args[105] as Number).toLong(), args[106] as String?, args[107] as Long?,
                  (args[108] as Number).toLong(), (args[109] as Number).toLong(), args[110] as
                  String?, (args[111] as Number).toLong(), (args[112] as Number).toLong(),
                  (args[113] as Number).toLong(), (args[114] as Number).toLong(), args[115] as String?)
      }
  }

  /**
   * Builds a Message from one row of 116 values. Callers with typed values use the typed invoke, and
   * callers holding an array use the vararg invoke that FunctionN requires. Both give the same
   * Message for the same values, but only the vararg path checks types at run time.
   */
  internal object FindConversationIdForNormalMessage : FunctionN<Message> {
      /**
       * This must equal the typed invoke's parameter count and the size tested in the vararg invoke.
       * Adding or removing a column means changing all three together.
       */
      override val arity: Int
          get() = 116

      /**
       * Forwards every parameter to the Message constructor in the same order, with no defaults,
       * checks or conversions. Swapping two parameters of the same type, such as two String?
       * columns, still compiles but stores each value in the wrong field.
       */
      fun invoke(
          _id: Long, syncServerId: String?, syncServerTimeStamp: Long?, displayName: String?,
          timeStamp: Long?, subject: String?, flagRead: Long?, flagLoaded: Long?, flagFavorite: Long?, flagAttachment: Long?,
          flags_: Long?, clientId: Long?, messageId: String?, mailboxKey: Long?, accountKey_: Long?, fromList: String?,
          toList: String?, ccList: String?, bccList: String?, replyToList: String?, meetingInfo: String?, snippet: String?,
          protocolSearchInfo: String?, threadTopic_: String?, syncData: String?, flagSeen: Long?, priority: String?,
          smimeFlags: Long?, smimeSignature: String?, flagsFetchError: Long?, bodyType: Long?, newMeetingInfo: String?,
          conversationId: String?, conversationIndex: String?, smimeSignatureState: Long?, flagFavoriteComplete: Long?,
          failedRecipients: String?, smimeError: Long?, categories: String?, trackingFlags: Long?, flags2: Long?,
          lastReplyTime: Long?, sourceMailboxKey: Long?, flagStartDate: Long, flagDueDate: Long, flagCompleteDate: Long,
          flagInfo: String?, flagInlineAttachments: Long, markView: Long, flagViewStartDate: Long, flagViewEndDate: Long,
          flagViewCompleteDate: Long, flagReminder: Long, flagReminderStatus: Long, searchKeyword: String?,
          flagCalendarLoaded: Long, displayTo: String?, fromAddress: String?, flagNewMail: Long?, fromDomain: String?,
          flagError: Long, irmId: String?, irmName: String?, irmDescription: String?, irmContentOwner: String?,
          irmExpiryDate: Long?, irmPolicyFlags: Long?, flagSubject: String?, flagType: String?, delaySendTime: Long?,
          delaySendType: Long?, sensitivity: Long, srvMessageId: String?, srvInReplyTo: String?, messageHeader: String?,
          signatureKey: Long?, flagErrorDetail: Long?, mainMailboxKey: Long?, connectedAccountId: String?,
          classification: String?, senderTimestamp: Long, referredConversationIndex: String?,
          referredMessageDateReceived: Long?, messageClientId: String?, linkEwsId: String?, deleteFlags: Long, tryCount: Long?,
          ewsChangeKey: String?, historyId: Long?, messageType: Long?, draftId: String?, messageReferences: String?,
          nrlLink: String?, flagsDMS: Long?, uid: String?, metaGraphKey: Long?, inboxFocused: Long?, flagMimeLoaded: Long?,
          primaryMessageId: String?, messageAttribute: Long?, gmailOption: Long?, primaryFocusInbox: Long?, sendMailAsId: Long?,
          aiEmailClassification: String?, aiFeedback: Long?, aiEmailStatus: Long, aiExtraction: String?,
          aiExtractionFeedback: Long?, isHidden: Long, syncMark: Long, unifiedIgnoreTaskIds: String?, aiTaskStartDate: Long,
          aiTaskEndDate: Long, aiExtractionFlag: Long, aiSummaryRequestTime: Long, sourceOrgMessageId: String?
      ): Message = Message(
          _id, syncServerId, syncServerTimeStamp, displayName, timeStamp, subject, flagRead,
          flagLoaded, flagFavorite, flagAttachment, flags_, clientId, messageId, mailboxKey, accountKey_,
          fromList, toList, ccList, bccList, replyToList, meetingInfo, snippet, protocolSearchInfo, threadTopic_,
          syncData, flagSeen, priority, smimeFlags, smimeSignature, flagsFetchError, bodyType, newMeetingInfo,
          conversationId, conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients,
          smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey, flagStartDate,
          flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments, markView, flagViewStartDate,
          flagViewEndDate, flagViewCompleteDate, flagReminder, flagReminderStatus, searchKeyword,
          flagCalendarLoaded, displayTo, fromAddress, flagNewMail, fromDomain, flagError, irmId, irmName,
          irmDescription, irmContentOwner, irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime,
          delaySendType, sensitivity, srvMessageId, srvInReplyTo, messageHeader, signatureKey, flagErrorDetail,
          mainMailboxKey, connectedAccountId, classification, senderTimestamp, referredConversationIndex,
          referredMessageDateReceived, messageClientId, linkEwsId, deleteFlags, tryCount, ewsChangeKey, historyId,
          messageType, draftId, messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused,
          flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox, sendMailAsId,
          aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction, aiExtractionFeedback, isHidden,
          syncMark, unifiedIgnoreTaskIds, aiTaskStartDate, aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime,
          sourceOrgMessageId
      )

      // Arguments arrive positionally in column order.
      override fun invoke(vararg args: Any?): Message {
          // Rejects a wrong count before any element is read. A short array fails here instead of
          // with an index error partway through the casts, and a long one is not silently cut off.
          if (args.size != 116) {
              // Same exception type and message as the require check in the three mappers above,
              // so a caller sees one failure whichever mapper it holds.
              throw IllegalArgumentException("Expected 116 arguments")
          }
          // Positions whose parameter is a non-null Long go through Number and toLong(), so an Int
          // or a Double is accepted. An Int 7 at index 0 becomes 7L, and a Double 3.9 at index 43
          // becomes 3L because toLong() truncates. A null there fails the cast. Positions typed
          // Long? accept only null or a boxed Long, so an Int at index 2 throws ClassCastException
          // rather than being widened. String? positions accept only null or a String.
          return invoke(
              (args[0] as Number).toLong(), args[1] as String?, args[2] as Long?, args[3] as String?,
              args[4] as Long?, args[5] as String?, args[6] as Long?, args[7] as Long?, args[8] as Long?, args[9] as Long?,
              args[10] as Long?, args[11] as Long?, args[12] as String?, args[13] as Long?, args[14] as Long?,
              args[15] as String?, args[16] as String?, args[17] as String?, args[18] as String?, args[19] as String?,
              args[20] as String?, args[21] as String?, args[22] as String?, args[23] as String?, args[24] as String?,
              args[25] as Long?, args[26] as String?, args[27] as Long?, args[28] as String?, args[29] as Long?,
              args[30] as Long?, args[31] as String?, args[32] as String?, args[33] as String?, args[34] as Long?,
              args[35] as Long?, args[36] as String?, args[37] as Long?, args[38] as String?, args[39] as Long?,
              args[40] as Long?, args[41] as Long?, args[42] as Long?, (args[43] as Number).toLong(),
              (args[44] as Number).toLong(), (args[45] as Number).toLong(), args[46] as String?,
              (args[47] as Number).toLong(), (args[48] as Number).toLong(), (args[49] as Number).toLong(),
              (args[50] as Number).toLong(), (args[51] as Number).toLong(), (args[52] as Number).toLong(),
              (args[53] as Number).toLong(), args[54] as String?, (args[55] as Number).toLong(), args[56] as String?,
              args[57] as String?, args[58] as Long?, args[59] as String?, (args[60] as Number).toLong(),
              args[61] as String?, args[62] as String?, args[63] as String?, args[64] as String?, args[65] as Long?,
              args[66] as Long?, args[67] as String?, args[68] as String?, args[69] as Long?, args[70] as Long?,
              (args[71] as Number).toLong(), args[72] as String?, args[73] as String?, args[74] as String?,
              args[75] as Long?, args[76] as Long?, args[77] as Long?, args[78] as String?, args[79] as String?,
              (args[80] as Number).toLong(), args[81] as String?, args[82] as Long?, args[83] as String?,
              args[84] as String?, (args[85] as Number).toLong(), args[86] as Long?, args[87] as String?, args[88] as Long?,
              args[89] as Long?, args[90] as String?, args[91] as String?, args[92] as String?, args[93] as Long?,
              args[94] as String?, args[95] as Long?, args[96] as Long?, args[97] as Long?, args[98] as String?,
              args[99] as Long?, args[100] as Long?, args[101] as Long?, args[102] as Long?, args[103] as String?,
              args[104] as Long?, (args[105] as Number).toLong(), args[106] as String?, args[107] as Long?,
              (args[108] as Number).toLong(), (args[109] as Number).toLong(), args[110] as String?,
              (args[111] as Number).toLong(), (args[112] as Number).toLong(), (args[113] as Number).toLong(),
              (args[114] as Number).toLong(), args[115] as String?
          )
      }
  }

  /**
   * Builds a Message from 116 positional values. Its typed invoke serves callers with individual
   * arguments, and its vararg invoke serves callers that pass an array through FunctionN. Type
   * checking of the array happens only in the vararg path.
   */
  internal object FindConversationIdForReferences : FunctionN<Message> {
      /**
       * Kept in step with the typed invoke's parameter list and with the count check in the vararg
       * invoke. A mismatch between any two of them breaks callers that dispatch on arity.
       */
      override val arity: Int
          get() = 116

      /**
       * Each parameter goes to the Message constructor unchanged and in declaration order. Any
       * reordering of same-typed parameters compiles cleanly but shifts values into other fields.
       */
      fun invoke(
          _id: Long, syncServerId: String?, syncServerTimeStamp: Long?, displayName: String?,
          timeStamp: Long?, subject: String?, flagRead: Long?, flagLoaded: Long?, flagFavorite: Long?, flagAttachment: Long?,
          flags: Long?, clientId: Long?, messageId: String?, mailboxKey: Long?, accountKey_: Long?, fromList: String?,
          toList: String?, ccList: String?, bccList: String?, replyToList: String?, meetingInfo: String?, snippet: String?,
          protocolSearchInfo: String?, threadTopic: String?, syncData: String?, flagSeen: Long?, priority: String?,
          smimeFlags: Long?, smimeSignature: String?, flagsFetchError: Long?, bodyType: Long?, newMeetingInfo: String?,
          conversationId: String?, conversationIndex: String?, smimeSignatureState: Long?, flagFavoriteComplete: Long?,
          failedRecipients: String?, smimeError: Long?, categories: String?, trackingFlags: Long?, flags2: Long?,
          lastReplyTime: Long?, sourceMailboxKey: Long?, flagStartDate: Long, flagDueDate: Long, flagCompleteDate: Long,
          flagInfo: String?, flagInlineAttachments: Long, markView: Long, flagViewStartDate: Long, flagViewEndDate: Long,
          flagViewCompleteDate: Long, flagReminder: Long, flagReminderStatus: Long, searchKeyword: String?,
          flagCalendarLoaded: Long, displayTo: String?, fromAddress: String?, flagNewMail: Long?, fromDomain: String?,
          flagError: Long, irmId: String?, irmName: String?, irmDescription: String?, irmContentOwner: String?,
          irmExpiryDate: Long?, irmPolicyFlags: Long?, flagSubject: String?, flagType: String?, delaySendTime: Long?,
          delaySendType: Long?, sensitivity: Long, srvMessageId: String?, srvInReplyTo: String?, messageHeader: String?,
          signatureKey: Long?, flagErrorDetail: Long?, mainMailboxKey: Long?, connectedAccountId: String?,
          classification: String?, senderTimestamp: Long, referredConversationIndex: String?,
          referredMessageDateReceived: Long?, messageClientId: String?, linkEwsId: String?, deleteFlags: Long, tryCount: Long?,
          ewsChangeKey: String?, historyId: Long?, messageType: Long?, draftId: String?, messageReferences: String?,
          nrlLink: String?, flagsDMS: Long?, uid: String?, metaGraphKey: Long?, inboxFocused: Long?, flagMimeLoaded: Long?,
          primaryMessageId: String?, messageAttribute: Long?, gmailOption: Long?, primaryFocusInbox: Long?, sendMailAsId: Long?,
          aiEmailClassification: String?, aiFeedback: Long?, aiEmailStatus: Long, aiExtraction: String?,
          aiExtractionFeedback: Long?, isHidden: Long, syncMark: Long, unifiedIgnoreTaskIds: String?, aiTaskStartDate: Long,
          aiTaskEndDate: Long, aiExtractionFlag: Long, aiSummaryRequestTime: Long, sourceOrgMessageId: String?
      ): Message = Message(
          _id, syncServerId, syncServerTimeStamp, displayName, timeStamp, subject, flagRead,
          flagLoaded, flagFavorite, flagAttachment, flags, clientId, messageId, mailboxKey, accountKey_, fromList,
          toList, ccList, bccList, replyToList, meetingInfo, snippet, protocolSearchInfo, threadTopic, syncData,
          flagSeen, priority, smimeFlags, smimeSignature, flagsFetchError, bodyType, newMeetingInfo,
          conversationId, conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients,
          smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey, flagStartDate,
          flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments, markView, flagViewStartDate,
          flagViewEndDate, flagViewCompleteDate, flagReminder, flagReminderStatus, searchKeyword,
          flagCalendarLoaded, displayTo, fromAddress, flagNewMail, fromDomain, flagError, irmId, irmName,
          irmDescription, irmContentOwner, irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime,
          delaySendType, sensitivity, srvMessageId, srvInReplyTo, messageHeader, signatureKey, flagErrorDetail,
          mainMailboxKey, connectedAccountId, classification, senderTimestamp, referredConversationIndex,
          referredMessageDateReceived, messageClientId, linkEwsId, deleteFlags, tryCount, ewsChangeKey, historyId,
          messageType, draftId, messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused,
          flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox, sendMailAsId,
          aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction, aiExtractionFeedback, isHidden,
          syncMark, unifiedIgnoreTaskIds, aiTaskStartDate, aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime,
          sourceOrgMessageId
      )

      // Arguments arrive positionally in column order.
      override fun invoke(vararg args: Any?): Message {
          // Checked first so that a wrong-sized array never reaches the indexed casts. Too few
          // elements would otherwise fail on an index, and extra elements would be ignored.
          if (args.size != 116) {
              // Throws before any element is cast, so no partly read array reaches the typed
              // invoke.
              throw IllegalArgumentException("Expected 116 arguments")
          }
          // Only indices 0, 43–45, 47–53, 55, 60, 71, 80, 85, 105, 108–109 and 111–114 are cast
          // through Number and toLong(). These accept any numeric box, so an Int 12 at index 85
          // becomes 12L, and they fail on null. Every other numeric index is cast to Long?, which
          // accepts null or a Long but throws ClassCastException for an Int or Double. String?
          // indices accept null or a String and perform no conversion.
          return invoke(
              (args[0] as Number).toLong(), args[1] as String?, args[2] as Long?, args[3] as String?,
              args[4] as Long?, args[5] as String?, args[6] as Long?, args[7] as Long?, args[8] as Long?, args[9] as Long?,
              args[10] as Long?, args[11] as Long?, args[12] as String?, args[13] as Long?, args[14] as Long?,
              args[15] as String?, args[16] as String?, args[17] as String?, args[18] as String?, args[19] as String?,
              args[20] as String?, args[21] as String?, args[22] as String?, args[23] as String?, args[24] as String?,
              args[25] as Long?, args[26] as String?, args[27] as Long?, args[28] as String?, args[29] as Long?,
              args[30] as Long?, args[31] as String?, args[32] as String?, args[33] as String?, args[34] as Long?,
              args[35] as Long?, args[36] as String?, args[37] as Long?, args[38] as String?, args[39] as Long?,
              args[40] as Long?, args[41] as Long?, args[42] as Long?, (args[43] as Number).toLong(),
              (args[44] as Number).toLong(), (args[45] as Number).toLong(), args[46] as String?,
              (args[47] as Number).toLong(), (args[48] as Number).toLong(), (args[49] as Number).toLong(),
              (args[50] as Number).toLong(), (args[51] as Number).toLong(), (args[52] as Number).toLong(),
              (args[53] as Number).toLong(), args[54] as String?, (args[55] as Number).toLong(), args[56] as String?,
              args[57] as String?, args[58] as Long?, args[59] as String?, (args[60] as Number).toLong(),
              args[61] as String?, args[62] as String?, args[63] as String?, args[64] as String?, args[65] as Long?,
              args[66] as Long?, args[67] as String?, args[68] as String?, args[69] as Long?, args[70] as Long?,
              (args[71] as Number).toLong(), args[72] as String?, args[73] as String?, args[74] as String?,
              args[75] as Long?, args[76] as Long?, args[77] as Long?, args[78] as String?, args[79] as String?,
              (args[80] as Number).toLong(), args[81] as String?, args[82] as Long?, args[83] as String?,
              args[84] as String?, (args[85] as Number).toLong(), args[86] as Long?, args[87] as String?, args[88] as Long?,
              args[89] as Long?, args[90] as String?, args[91] as String?, args[92] as String?, args[93] as Long?,
              args[94] as String?, args[95] as Long?, args[96] as Long?, args[97] as Long?, args[98] as String?,
              args[99] as Long?, args[100] as Long?, args[101] as Long?, args[102] as Long?, args[103] as String?,
              args[104] as Long?, (args[105] as Number).toLong(), args[106] as String?, args[107] as Long?,
              (args[108] as Number).toLong(), (args[109] as Number).toLong(), args[110] as String?,
              (args[111] as Number).toLong(), (args[112] as Number).toLong(), (args[113] as Number).toLong(),
              (args[114] as Number).toLong(), args[115] as String?
          )
      }
  }

  /**
   * Assembles a Message from one row of 116 values, either through the typed invoke or through the
   * array-based vararg invoke required by FunctionN. Both routes produce identical results for
   * identical values.
   */
  internal object FindConversationIdForSmsMessage : FunctionN<Message> {
      /**
       * Has to match both the typed invoke's parameter count and the literal checked in the vararg
       * invoke. Changing the column set means updating all three.
       */
      override val arity: Int
          get() = 116

      /**
       * Passes all 116 arguments to Message in the same order without altering them. The non-null
       * Long parameters are indices 0, 43–45, 47–53, 55, 60, 71, 80, 85, 105, 108–109 and 111–114.
       * Every other parameter may be null.
       */
      fun invoke(
          _id: Long, syncServerId: String?, syncServerTimeStamp: Long?, displayName: String?,
          timeStamp: Long?, subject: String?, flagRead: Long?, flagLoaded: Long?, flagFavorite: Long?, flagAttachment: Long?,
          flags_: Long?, clientId: Long?, messageId: String?, mailboxKey: Long?, accountKey_: Long?, fromList_: String?,
          toList: String?, ccList: String?, bccList: String?, replyToList: String?, meetingInfo: String?, snippet: String?,
          protocolSearchInfo: String?, threadTopic: String?, syncData: String?, flagSeen: Long?, priority: String?,
          smimeFlags: Long?, smimeSignature: String?, flagsFetchError: Long?, bodyType: Long?, newMeetingInfo: String?,
          conversationId: String?, conversationIndex: String?, smimeSignatureState: Long?, flagFavoriteComplete: Long?,
          failedRecipients: String?, smimeError: Long?, categories: String?, trackingFlags: Long?, flags2: Long?,
          lastReplyTime: Long?, sourceMailboxKey: Long?, flagStartDate: Long, flagDueDate: Long, flagCompleteDate: Long,
          flagInfo: String?, flagInlineAttachments: Long, markView: Long, flagViewStartDate: Long, flagViewEndDate: Long,
          flagViewCompleteDate: Long, flagReminder: Long, flagReminderStatus: Long, searchKeyword: String?,
          flagCalendarLoaded: Long, displayTo: String?, fromAddress: String?, flagNewMail: Long?, fromDomain: String?,
          flagError: Long, irmId: String?, irmName: String?, irmDescription: String?, irmContentOwner: String?,
          irmExpiryDate: Long?, irmPolicyFlags: Long?, flagSubject: String?, flagType: String?, delaySendTime: Long?,
          delaySendType: Long?, sensitivity: Long, srvMessageId: String?, srvInReplyTo: String?, messageHeader: String?,
          signatureKey: Long?, flagErrorDetail: Long?, mainMailboxKey: Long?, connectedAccountId: String?,
          classification: String?, senderTimestamp: Long, referredConversationIndex: String?,
          referredMessageDateReceived: Long?, messageClientId: String?, linkEwsId: String?, deleteFlags: Long, tryCount: Long?,
          ewsChangeKey: String?, historyId: Long?, messageType: Long?, draftId: String?, messageReferences: String?,
          nrlLink: String?, flagsDMS: Long?, uid: String?, metaGraphKey: Long?, inboxFocused: Long?, flagMimeLoaded: Long?,
          primaryMessageId: String?, messageAttribute: Long?, gmailOption: Long?, primaryFocusInbox: Long?, sendMailAsId: Long?,
          aiEmailClassification: String?, aiFeedback: Long?, aiEmailStatus: Long, aiExtraction: String?,
          aiExtractionFeedback: Long?, isHidden: Long, syncMark: Long, unifiedIgnoreTaskIds: String?, aiTaskStartDate: Long,
          aiTaskEndDate: Long, aiExtractionFlag: Long, aiSummaryRequestTime: Long, sourceOrgMessageId: String?
      ): Message = Message(
          _id, syncServerId, syncServerTimeStamp, displayName, timeStamp, subject, flagRead,
          flagLoaded, flagFavorite, flagAttachment, flags_, clientId, messageId, mailboxKey, accountKey_,
          fromList_, toList, ccList, bccList, replyToList, meetingInfo, snippet, protocolSearchInfo, threadTopic,
          syncData, flagSeen, priority, smimeFlags, smimeSignature, flagsFetchError, bodyType, newMeetingInfo,
          conversationId, conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients,
          smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey, flagStartDate,
          flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments, markView, flagViewStartDate,
          flagViewEndDate, flagViewCompleteDate, flagReminder, flagReminderStatus, searchKeyword,
          flagCalendarLoaded, displayTo, fromAddress, flagNewMail, fromDomain, flagError, irmId, irmName,
          irmDescription, irmContentOwner, irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime,
          delaySendType, sensitivity, srvMessageId, srvInReplyTo, messageHeader, signatureKey, flagErrorDetail,
          mainMailboxKey, connectedAccountId, classification, senderTimestamp, referredConversationIndex,
          referredMessageDateReceived, messageClientId, linkEwsId, deleteFlags, tryCount, ewsChangeKey, historyId,
          messageType, draftId, messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused,
          flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox, sendMailAsId,
          aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction, aiExtractionFeedback, isHidden,
          syncMark, unifiedIgnoreTaskIds, aiTaskStartDate, aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime,
          sourceOrgMessageId
      )

      // Arguments arrive positionally in column order.
      override fun invoke(vararg args: Any?): Message {
          // Fails fast on a wrong count before reading any element. An undersized array does not
          // produce an index error midway through the casts, and an oversized one is not quietly
          // truncated.
          if (args.size != 116) {
              // An array of 115 or 117 values ends here, and no Message is built.
              throw IllegalArgumentException("Expected 116 arguments")
          }
          // Non-null Long positions are read as Number and widened with toLong(). A Double 2.5 at
          // index 114 therefore becomes 2L, while a null there fails the cast. Long? positions
          // accept only null or a boxed Long, so an Integer at index 58 throws ClassCastException.
          // String? positions accept null or a String, and any other type throws.
          return invoke(
              (args[0] as Number).toLong(), args[1] as String?, args[2] as Long?, args[3] as String?,
              args[4] as Long?, args[5] as String?, args[6] as Long?, args[7] as Long?, args[8] as Long?, args[9] as Long?,
              args[10] as Long?, args[11] as Long?, args[12] as String?, args[13] as Long?, args[14] as Long?,
              args[15] as String?, args[16] as String?, args[17] as String?, args[18] as String?, args[19] as String?,
              args[20] as String?, args[21] as String?, args[22] as String?, args[23] as String?, args[24] as String?,
              args[25] as Long?, args[26] as String?, args[27] as Long?, args[28] as String?, args[29] as Long?,
              args[30] as Long?, args[31] as String?, args[32] as String?, args[33] as String?, args[34] as Long?,
              args[35] as Long?, args[36] as String?, args[37] as Long?, args[38] as String?, args[39] as Long?,
              args[40] as Long?, args[41] as Long?, args[42] as Long?, (args[43] as Number).toLong(),
              (args[44] as Number).toLong(), (args[45] as Number).toLong(), args[46] as String?,
              (args[47] as Number).toLong(), (args[48] as Number).toLong(), (args[49] as Number).toLong(),
              (args[50] as Number).toLong(), (args[51] as Number).toLong(), (args[52] as Number).toLong(),
              (args[53] as Number).toLong(), args[54] as String?, (args[55] as Number).toLong(), args[56] as String?,
              args[57] as String?, args[58] as Long?, args[59] as String?, (args[60] as Number).toLong(),
              args[61] as String?, args[62] as String?, args[63] as String?, args[64] as String?, args[65] as Long?,
              args[66] as Long?, args[67] as String?, args[68] as String?, args[69] as Long?, args[70] as Long?,
              (args[71] as Number).toLong(), args[72] as String?, args[73] as String?, args[74] as String?,
              args[75] as Long?, args[76] as Long?, args[77] as Long?, args[78] as String?, args[79] as String?,
              (args[80] as Number).toLong(), args[81] as String?, args[82] as Long?, args[83] as String?,
              args[84] as String?, (args[85] as Number).toLong(), args[86] as Long?, args[87] as String?, args[88] as Long?,
              args[89] as Long?, args[90] as String?, args[91] as String?, args[92] as String?, args[93] as Long?,
              args[94] as String?, args[95] as Long?, args[96] as Long?, args[97] as Long?, args[98] as String?,
              args[99] as Long?, args[100] as Long?, args[101] as Long?, args[102] as Long?, args[103] as String?,
              args[104] as Long?, (args[105] as Number).toLong(), args[106] as String?, args[107] as Long?,
              (args[108] as Number).toLong(), (args[109] as Number).toLong(), args[110] as String?,
              (args[111] as Number).toLong(), (args[112] as Number).toLong(), (args[113] as Number).toLong(),
              (args[114] as Number).toLong(), args[115] as String?
          )
      }
  }
}

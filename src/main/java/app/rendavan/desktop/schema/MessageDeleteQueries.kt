/*
 * Keeps a Message_Deletes table of message rows copied from the Message table, and lets callers
 * read, update and delete those rows through a SQLDelight driver. Each read returns a Query built
 * from a private inner class. That class holds the bound key, runs its SQL only when executed, and
 * registers listeners on the Message_Deletes table. Each write runs driver.execute and then calls
 * notifyQueries with that table name, which is what tells those listeners to re-query. Reads come
 * in pairs: a generic overload passes cursor columns by position to a caller's mapper, and a plain
 * overload supplies a mapper that builds a row data class.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Extending TransacterImpl makes driver, notifyQueries and createArguments available here and lets
 * callers group these calls in one transaction. Every statement below runs on the driver passed to
 * the constructor.
 */
class MessageDeleteQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Hands the single selected column, syncServerId at cursor index 0, to the mapper, which may
   * turn it into any non-null type. The column itself may be NULL, so the mapper receives String?.
   * No SQL runs until the returned Query is executed, and an _id with no row gives an empty result
   * rather than an error.
   */
  public fun <T : Any> forServerIdById(_id: Long, mapper: (syncServerId: String?) -> T): Query<T>
      = ForServerIdByIdQuery(_id) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  /**
   * Same query, with the mapper fixed to building one ForServerIdById object per row. This serves
   * callers that need no custom type.
   */
  public fun forServerIdById(_id: Long): Query<ForServerIdById> = forServerIdById(_id) { syncServerId ->
    ForServerIdById(
      syncServerId
    )
  }

  /**
   * The mapper parameters follow the select list in SelectListByMailboxIdQuery in order, and each
   * cursor index below must stay aligned with it: index 0 is _id and index 14 is categories. Only
   * _id is read with !!, so a NULL there throws NullPointerException, while every other column may
   * arrive as null. A null mailboxKey selects rows whose mailboxKey is NULL, not all rows.
   */
  public fun <T : Any> selectListByMailboxId(mailboxKey: Long?, mapper: (
    _id: Long,
    displayName: String?,
    timeStamp: Long?,
    subject: String?,
    flagRead: Long?,
    flagLoaded: Long?,
    flagFavorite: Long?,
    flagAttachment: Long?,
    flags: Long?,
    mailboxKey: Long?,
    accountKey: Long?,
    syncServerId: String?,
    snippet: String?,
    priority: String?,
    categories: String?,
  ) -> T): Query<T> = SelectListByMailboxIdQuery(mailboxKey) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14)
    )
  }

  /**
   * The tenth lambda parameter is named mailboxKey_ because mailboxKey already names the function
   * argument. The value passed on is the row's own column, not the argument.
   */
  public fun selectListByMailboxId(mailboxKey: Long?): Query<SelectListByMailboxId> = selectListByMailboxId(mailboxKey) { _id, displayName, timeStamp, subject, flagRead, flagLoaded, flagFavorite, flagAttachment, flags, mailboxKey_, accountKey, syncServerId, snippet, priority, categories ->
    SelectListByMailboxId(
      _id,
      displayName,
      timeStamp,
      subject,
      flagRead,
      flagLoaded,
      flagFavorite,
      flagAttachment,
      flags,
      mailboxKey_,
      accountKey,
      syncServerId,
      snippet,
      priority,
      categories
    )
  }

  /**
   * Reads every column of Message_Deletes, 116 values at cursor indexes 0 through 115, in the
   * order of the select list in SelectMessagesByAccountIdQuery. Parameters without a question mark
   * are read with !!, so those columns must hold a value in each matched row; for example, a NULL
   * flagStartDate at index 43 throws NullPointerException. Adding or moving a column means
   * changing the select list, this parameter list and the index list together.
   */
  public fun <T : Any> selectMessagesByAccountId(accountKey: Long?, mapper: (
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
      cursor.getString(115)
    )
  }

  /**
   * Maps each row onto the Message_Deletes data class, with accountKey_ carrying the row's column
   * because accountKey names the argument. The compiler checks only types here, so two
   * neighbouring columns of the same type, such as toList and ccList, would be swapped without any
   * error if their order drifted.
   */
  public fun selectMessagesByAccountId(accountKey: Long?): Query<Message_Deletes> = selectMessagesByAccountId(accountKey) { _id, syncServerId, syncServerTimeStamp, displayName, timeStamp, subject, flagRead, flagLoaded, flagFavorite, flagAttachment, flags, clientId, messageId, mailboxKey, accountKey_, fromList, toList, ccList, bccList, replyToList, meetingInfo, snippet, protocolSearchInfo, threadTopic, syncData, flagSeen, priority, smimeFlags, smimeSignature, flagsFetchError, bodyType, newMeetingInfo, conversationId, conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients, smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey, flagStartDate, flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments, markView, flagViewStartDate, flagViewEndDate, flagViewCompleteDate, flagReminder, flagReminderStatus, searchKeyword, flagCalendarLoaded, displayTo, fromAddress, flagNewMail, fromDomain, flagError, irmId, irmName, irmDescription, irmContentOwner, irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime, delaySendType, sensitivity, srvMessageId, srvInReplyTo, messageHeader, signatureKey, flagErrorDetail, mainMailboxKey, connectedAccountId, classification, senderTimestamp, referredConversationIndex, referredMessageDateReceived, messageClientId, linkEwsId, deleteFlags, tryCount, ewsChangeKey, historyId, messageType, draftId, messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused, flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox, sendMailAsId, aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction, aiExtractionFeedback, isHidden, syncMark, unifiedIgnoreTaskIds, aiTaskStartDate, aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime, sourceOrgMessageId ->
    Message_Deletes(
      _id,
      syncServerId,
      syncServerTimeStamp,
      displayName,
      timeStamp,
      subject,
      flagRead,
      flagLoaded,
      flagFavorite,
      flagAttachment,
      flags,
      clientId,
      messageId,
      mailboxKey,
      accountKey_,
      fromList,
      toList,
      ccList,
      bccList,
      replyToList,
      meetingInfo,
      snippet,
      protocolSearchInfo,
      threadTopic,
      syncData,
      flagSeen,
      priority,
      smimeFlags,
      smimeSignature,
      flagsFetchError,
      bodyType,
      newMeetingInfo,
      conversationId,
      conversationIndex,
      smimeSignatureState,
      flagFavoriteComplete,
      failedRecipients,
      smimeError,
      categories,
      trackingFlags,
      flags2,
      lastReplyTime,
      sourceMailboxKey,
      flagStartDate,
      flagDueDate,
      flagCompleteDate,
      flagInfo,
      flagInlineAttachments,
      markView,
      flagViewStartDate,
      flagViewEndDate,
      flagViewCompleteDate,
      flagReminder,
      flagReminderStatus,
      searchKeyword,
      flagCalendarLoaded,
      displayTo,
      fromAddress,
      flagNewMail,
      fromDomain,
      flagError,
      irmId,
      irmName,
      irmDescription,
      irmContentOwner,
      irmExpiryDate,
      irmPolicyFlags,
      flagSubject,
      flagType,
      delaySendTime,
      delaySendType,
      sensitivity,
      srvMessageId,
      srvInReplyTo,
      messageHeader,
      signatureKey,
      flagErrorDetail,
      mainMailboxKey,
      connectedAccountId,
      classification,
      senderTimestamp,
      referredConversationIndex,
      referredMessageDateReceived,
      messageClientId,
      linkEwsId,
      deleteFlags,
      tryCount,
      ewsChangeKey,
      historyId,
      messageType,
      draftId,
      messageReferences,
      nrlLink,
      flagsDMS,
      uid,
      metaGraphKey,
      inboxFocused,
      flagMimeLoaded,
      primaryMessageId,
      messageAttribute,
      gmailOption,
      primaryFocusInbox,
      sendMailAsId,
      aiEmailClassification,
      aiFeedback,
      aiEmailStatus,
      aiExtraction,
      aiExtractionFeedback,
      isHidden,
      syncMark,
      unifiedIgnoreTaskIds,
      aiTaskStartDate,
      aiTaskEndDate,
      aiExtractionFlag,
      aiSummaryRequestTime,
      sourceOrgMessageId
    )
  }

  /**
   * The Message-IDs of the deleted copies, as the server gave them or else as stored.
   */
  public fun selectMessageIdsByIds(_id: Collection<Long>): Query<String> = TableQuery(driver, "Message_Deletes",
      "selectMessageIdsByIds", "SELECT coalesce(srvMessageId, messageId) FROM Message_Deletes WHERE _id IN " +
      "${createArguments(_id.size)} AND coalesce(srvMessageId, messageId) IS NOT NULL", _id.size,
      { _id.forEachIndexed { index, id -> bindLong(index, id) } }) { cursor -> cursor.getString(0)!! }

  /**
   * Removes every copied row filed under one mailbox, then tells listeners on the table, including
   * any live SelectListByMailboxIdQuery, to re-query.
   */
  public fun deleteByMailboxId(mailboxKey: Long?) {
    // The operator is chosen at call time because SQL equality with NULL is never true. A null
    // mailboxKey gives WHERE mailboxKey IS ? bound to NULL, while 7 gives WHERE mailboxKey = ?
    // bound to 7. Because the SQL text varies, the identifier is null and the driver does not
    // cache this statement.
    driver.execute(null, """DELETE FROM Message_Deletes WHERE mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?""", 1) {
          bindLong(0, mailboxKey)
        }
    // Runs after the statement, so listeners re-query only once the rows are gone. Inside a
    // transaction, TransacterImpl defers the notification until commit.
    notifyQueries(1551327398) { emit ->
      emit("Message_Deletes")
    }
  }

  /**
   * Sets the server id of one row. An _id that matches nothing changes no rows and raises no
   * error, yet listeners are still notified.
   */
  public fun updateServerIdById(syncServerId: String?, _id: Long) {
    // The SQL text is fixed, so a numeric identifier lets the driver reuse the prepared statement,
    // and the same number is passed to notifyQueries. Bind indexes follow placeholder order: 0 is
    // the new value and 1 is the row key.
    driver.execute(253873728, """UPDATE Message_Deletes SET syncServerId =? WHERE _id = ?""", 2) {
          bindString(0, syncServerId)
          bindLong(1, _id)
        }
    notifyQueries(253873728) { emit ->
      emit("Message_Deletes")
    }
  }

  /**
   * Overwrites flags2 of one row with the given value, null included, without merging bits. A
   * caller changing one flag must read the old value, combine it and write the whole value back.
   */
  public fun updateFlags2(flags2: Long?, _id: Long) {
    driver.execute(-275847141, """UPDATE Message_Deletes SET flags2 =? WHERE _id = ?""", 2) {
          bindLong(0, flags2)
          bindLong(1, _id)
        }
    notifyQueries(-275847141) { emit ->
      emit("Message_Deletes")
    }
  }

  /**
   * Deletes the copied rows whose _id appears as MessageBridge.messageId for the given mailbox, so
   * the match goes through the bridge table rather than Message_Deletes.mailboxKey.
   */
  public fun deleteByMessageBridge(mailboxKey: Long?) {
    // The inner select makes the same IS or = choice as deleteByMailboxId, so a null mailboxKey
    // matches bridge rows whose mailbox is NULL.
    driver.execute(null, """DELETE FROM Message_Deletes WHERE _id IN (SELECT messageId FROM MessageBridge WHERE mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?)""", 1) {
          bindLong(0, mailboxKey)
        }
    // Only Message_Deletes is emitted, because MessageBridge is only read here.
    notifyQueries(1833084583) { emit ->
      emit("Message_Deletes")
    }
  }

  /**
   * Copies the Message row with the given _id into Message_Deletes, keeping every field of the
   * message in this table. With INSERT OR REPLACE, an existing row that conflicts with the copy is
   * replaced instead of failing the statement. If no Message row matches, nothing is inserted and
   * listeners are still notified.
   */
  public fun deleteMessageInsert(_id: Long?) {
    // The insert has no column list, so the selected Message columns fill Message_Deletes strictly
    // by position. This list therefore has to follow the table's column order, and a column added
    // to either table must be placed to match.
    driver.execute(null, """
        |INSERT OR REPLACE INTO Message_Deletes
        |SELECT Message._id, Message.syncServerId, Message.syncServerTimeStamp, Message.displayName, Message.timeStamp, Message.subject, Message.flagRead, Message.flagLoaded, Message.flagFavorite, Message.flagAttachment, Message.flags, Message.clientId, Message.messageId, Message.mailboxKey, Message.accountKey, Message.fromList, Message.toList, Message.ccList, Message.bccList, Message.replyToList, Message.meetingInfo, Message.snippet, Message.protocolSearchInfo, Message.threadTopic, Message.syncData, Message.flagSeen, Message.priority, Message.smimeFlags, Message.smimeSignature, Message.flagsFetchError, Message.bodyType, Message.newMeetingInfo, Message.conversationId, Message.conversationIndex, Message.smimeSignatureState, Message.flagFavoriteComplete, Message.failedRecipients, Message.smimeError, Message.categories, Message.trackingFlags, Message.flags2, Message.lastReplyTime, Message.sourceMailboxKey, Message.flagStartDate, Message.flagDueDate, Message.flagCompleteDate, Message.flagInfo, Message.flagInlineAttachments, Message.markView, Message.flagViewStartDate, Message.flagViewEndDate, Message.flagViewCompleteDate, Message.flagReminder, Message.flagReminderStatus, Message.searchKeyword, Message.flagCalendarLoaded, Message.displayTo, Message.fromAddress, Message.flagNewMail, Message.fromDomain, Message.flagError, Message.irmId, Message.irmName, Message.irmDescription, Message.irmContentOwner, Message.irmExpiryDate, Message.irmPolicyFlags, Message.flagSubject, Message.flagType, Message.delaySendTime, Message.delaySendType, Message.sensitivity, Message.srvMessageId, Message.srvInReplyTo, Message.messageHeader, Message.signatureKey, Message.flagErrorDetail, Message.mainMailboxKey, Message.connectedAccountId, Message.classification, Message.senderTimestamp, Message.referredConversationIndex, Message.referredMessageDateReceived, Message.messageClientId, Message.linkEwsId, Message.deleteFlags, Message.tryCount, Message.ewsChangeKey, Message.historyId, Message.messageType, Message.draftId, Message.messageReferences, Message.nrlLink, Message.flagsDMS, Message.uid, Message.metaGraphKey, Message.inboxFocused, Message.flagMimeLoaded, Message.primaryMessageId, Message.messageAttribute, Message.gmailOption, Message.primaryFocusInbox, Message.sendMailAsId, Message.aiEmailClassification, Message.aiFeedback, Message.aiEmailStatus, Message.aiExtraction, Message.aiExtractionFeedback, Message.isHidden, Message.syncMark, Message.unifiedIgnoreTaskIds, Message.aiTaskStartDate, Message.aiTaskEndDate, Message.aiExtractionFlag, Message.aiSummaryRequestTime, Message.sourceOrgMessageId FROM Message WHERE _id${if (_id == null) " IS " else "="}?
        """.trimMargin(), 1) {
          // A null _id turns the filter into _id IS ?, which matches only Message rows whose _id
          // is NULL.
          bindLong(0, _id)
        }
    notifyQueries(-1126819730) { emit ->
      emit("Message_Deletes")
    }
  }

  /**
   * Keeps the rows whose _id is in the collection and removes all others. An empty collection
   * makes the list empty, which SQLite treats as matching nothing, so NOT IN then deletes every
   * row of the table.
   */
  public fun deleteByNotIds(_id: Collection<Long>) {
    // createArguments builds one placeholder per element: three ids give (?, ?, ?), bound below at
    // indexes 0, 1 and 2.
    val _idIndexes = createArguments(count = _id.size)
    // The SQL text depends on the collection size, so no identifier is given and the statement is
    // prepared on each call.
    driver.execute(null, """DELETE FROM Message_Deletes WHERE _id NOT IN $_idIndexes""", _id.size) {
          _id.forEachIndexed { index, _id_ ->
            bindLong(index, _id_)
          }
        }
    // Notifies after the bulk delete, so listeners see the trimmed table in a single change.
    notifyQueries(-1989450098) { emit ->
      emit("Message_Deletes")
    }
  }

  /**
   * Removes exactly the rows whose _id is in the collection. A duplicate id only binds the same
   * value twice, and an empty collection gives an empty IN list that deletes nothing.
   */
  public fun deleteByIds(_id: Collection<Long>) {
    val _idIndexes = createArguments(count = _id.size)
    // Placeholders and bound values share the collection's iteration order, so index n always
    // receives the nth id.
    driver.execute(null, """DELETE FROM Message_Deletes WHERE _id IN $_idIndexes""", _id.size) {
          _id.forEachIndexed { index, _id_ ->
            bindLong(index, _id_)
          }
        }
    // Listeners are notified even when no id matched.
    notifyQueries(-1114794065) { emit ->
      emit("Message_Deletes")
    }
  }

  /**
   * Removes one row by key with cached SQL; a key that is missing deletes nothing.
   */
  public fun deleteById(_id: Long) {
    driver.execute(-1559981756, """DELETE FROM Message_Deletes WHERE _id = ?""", 1) {
          bindLong(0, _id)
        }
    // Uses the same identifier as the statement above, as the other fixed-SQL writes do.
    notifyQueries(-1559981756) { emit ->
      emit("Message_Deletes")
    }
  }

  /**
   * Clears all copied rows for one account. A null accountKey matches rows whose accountKey is
   * NULL, through IS.
   */
  public fun deleteByAccountId(accountKey: Long?) {
    driver.execute(null, """DELETE FROM Message_Deletes WHERE accountKey ${ if (accountKey == null) "IS" else "=" } ?""", 1) {
          bindLong(0, accountKey)
        }
    // Wakes account-level readers such as a live SelectMessagesByAccountIdQuery.
    notifyQueries(29943775) { emit ->
      emit("Message_Deletes")
    }
  }

  /**
   * Keeps the key so every execution, including re-runs after a listener fires, binds the same
   * _id.
   */
  private inner class ForServerIdByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners are tied to the table name, not to a row. Any write here that emits
     * Message_Deletes makes this query report a change, even when the changed row has another _id.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Message_Deletes", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Message_Deletes", listener = listener)
    }

    /**
     * Runs with a fixed identifier, so repeated executions reuse the cached statement, and binds
     * the key at index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(339593042, """SELECT syncServerId FROM Message_Deletes WHERE _id = ?""", mapper, 1) {
      bindLong(0, _id)
    }

    /**
     * Label shown when the query object is printed, for example in logs.
     */
    override fun toString(): String = "MessageDelete.sq:forServerIdById"
  }

  /**
   * Holds a nullable mailbox key, which decides both the SQL operator and the bound value at each
   * execution.
   */
  private inner class SelectListByMailboxIdQuery<out T : Any>(
    public val mailboxKey: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Message_Deletes", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Message_Deletes", listener = listener)
    }

    /**
     * The SQL string is rebuilt on each execution depending on whether mailboxKey is null, so no
     * statement identifier is passed. The fifteen selected columns are exactly the ones the
     * selectListByMailboxId mapper reads by index.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
    |SELECT _id, displayName, timeStamp, subject, flagRead, flagLoaded, flagFavorite,
    |flagAttachment, flags, mailboxKey, accountKey, syncServerId, snippet, priority, categories
    | FROM Message_Deletes WHERE mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?
    """.trimMargin(), mapper, 1) {
      // Binds either null or the key; with IS, the bound NULL matches rows whose column is NULL.
      bindLong(0, mailboxKey)
    }

    override fun toString(): String = "MessageDelete.sq:selectListByMailboxId"
  }

  /**
   * Follows the SelectListByMailboxIdQuery pattern, but filters on accountKey and returns every
   * column of the table.
   */
  private inner class SelectMessagesByAccountIdQuery<out T : Any>(
    public val accountKey: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Message_Deletes", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Message_Deletes", listener = listener)
    }

    /**
     * Columns are qualified with the table name and listed one by one. Their positions here, not
     * their names, decide which mapper parameter each value reaches, so index 0 is _id and index
     * 115 is sourceOrgMessageId.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
    |SELECT Message_Deletes._id, Message_Deletes.syncServerId, Message_Deletes.syncServerTimeStamp, Message_Deletes.displayName, Message_Deletes.timeStamp, Message_Deletes.subject, Message_Deletes.flagRead, Message_Deletes.flagLoaded, Message_Deletes.flagFavorite, Message_Deletes.flagAttachment, Message_Deletes.flags, Message_Deletes.clientId, Message_Deletes.messageId, Message_Deletes.mailboxKey, Message_Deletes.accountKey, Message_Deletes.fromList, Message_Deletes.toList, Message_Deletes.ccList, Message_Deletes.bccList, Message_Deletes.replyToList, Message_Deletes.meetingInfo, Message_Deletes.snippet, Message_Deletes.protocolSearchInfo, Message_Deletes.threadTopic, Message_Deletes.syncData, Message_Deletes.flagSeen, Message_Deletes.priority, Message_Deletes.smimeFlags, Message_Deletes.smimeSignature, Message_Deletes.flagsFetchError, Message_Deletes.bodyType, Message_Deletes.newMeetingInfo, Message_Deletes.conversationId, Message_Deletes.conversationIndex, Message_Deletes.smimeSignatureState, Message_Deletes.flagFavoriteComplete, Message_Deletes.failedRecipients, Message_Deletes.smime_error, Message_Deletes.categories, Message_Deletes.trackingFlags, Message_Deletes.flags2, Message_Deletes.lastReplyTime, Message_Deletes.sourceMailboxKey, Message_Deletes.flagStartDate, Message_Deletes.flagDueDate, Message_Deletes.flagCompleteDate, Message_Deletes.flagInfo, Message_Deletes.flagInlineAttachments, Message_Deletes.markView, Message_Deletes.flagViewStartDate, Message_Deletes.flagViewEndDate, Message_Deletes.flagViewCompleteDate, Message_Deletes.flagReminder, Message_Deletes.flagReminderStatus, Message_Deletes.searchKeyword, Message_Deletes.flagCalendarLoaded, Message_Deletes.displayTo, Message_Deletes.fromAddress, Message_Deletes.flagNewMail, Message_Deletes.fromDomain, Message_Deletes.flagError, Message_Deletes.irmId, Message_Deletes.irmName, Message_Deletes.irmDescription, Message_Deletes.irmContentOwner, Message_Deletes.irmExpiryDate, Message_Deletes.irmPolicyFlags, Message_Deletes.flagSubject, Message_Deletes.flagType, Message_Deletes.delaySendTime, Message_Deletes.delaySendType, Message_Deletes.Sensitivity, Message_Deletes.srvMessageId, Message_Deletes.srvInReplyTo, Message_Deletes.messageHeader, Message_Deletes.signatureKey, Message_Deletes.flagErrorDetail, Message_Deletes.mainMailboxKey, Message_Deletes.connectedAccountId, Message_Deletes.classification, Message_Deletes.senderTimestamp, Message_Deletes.referredConversationIndex, Message_Deletes.referredMessageDateReceived, Message_Deletes.messageClientId, Message_Deletes.linkEwsId, Message_Deletes.deleteFlags, Message_Deletes.tryCount, Message_Deletes.ewsChangeKey, Message_Deletes.historyId, Message_Deletes.messageType, Message_Deletes.draftId, Message_Deletes.messageReferences, Message_Deletes.nrlLink, Message_Deletes.flagsDMS, Message_Deletes.uid, Message_Deletes.metaGraphKey, Message_Deletes.inboxFocused, Message_Deletes.flagMimeLoaded, Message_Deletes.primaryMessageId, Message_Deletes.messageAttribute, Message_Deletes.gmailOption, Message_Deletes.primaryFocusInbox, Message_Deletes.sendMailAsId, Message_Deletes.aiEmailClassification, Message_Deletes.aiFeedback, Message_Deletes.aiEmailStatus, Message_Deletes.aiExtraction, Message_Deletes.aiExtractionFeedback, Message_Deletes.isHidden, Message_Deletes.syncMark, Message_Deletes.unifiedIgnoreTaskIds, Message_Deletes.aiTaskStartDate, Message_Deletes.aiTaskEndDate, Message_Deletes.aiExtractionFlag, Message_Deletes.aiSummaryRequestTime, Message_Deletes.sourceOrgMessageId FROM Message_Deletes WHERE accountKey ${ if (accountKey == null) "IS" else "=" } ?
    """.trimMargin(), mapper, 1) {
      // Binds null or the account key at index 0, matching the single placeholder.
      bindLong(0, accountKey)
    }

    /**
     * Label shown when the query object is printed.
     */
    override fun toString(): String = "MessageDelete.sq:selectMessagesByAccountId"
  }
}

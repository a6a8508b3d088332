/*
 * Gives typed access to the ChatRoom table through a SqlDriver: read methods return Query objects,
 * and write methods run one statement and then notify listeners. Each read comes in two forms: a
 * generic one that feeds a 29-argument mapper by cursor index, and one that builds ChatRoom from
 * the same values. The inner query classes at the bottom keep the arguments, build and bind the
 * SQL on execute, and attach listeners to the "ChatRoom" table. Writes call notifyQueries with the
 * tables they affect, which makes those listeners re-run. Where a filter value may be null, the
 * SQL switches between IS and =, and such statements get a null identifier rather than a cached
 * one.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Holds no state of its own beyond the driver handed to TransacterImpl, and every method goes
 * through that driver. A transaction block from TransacterImpl can wrap several of these calls,
 * and notifyQueries then defers listener callbacks until the outer transaction ends.
 */
public class ChatRoomQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads every row whose chatRoomId matches and passes the 29 columns to mapper in SELECT order.
   * Mapping is purely positional, so cursor indices 0 to 28 must stay aligned with the column list
   * in GetChatRoomQuery. Indices 0, 1, 20, 21 and 27 (_id, accountKey, chatEnable, accessRole,
   * archive) are forced non-null with !!, so a NULL stored in one of them throws
   * NullPointerException during mapping.
   */
  public fun <T : Any> getChatRoom(chatRoomId: Long?, mapper: (
    _id: Long,
    accountKey: Long,
    chatRoomId: Long?,
    workspaceId: Long?,
    chatRoomDisplayName: String?,
    chatRoomCreatedAt: Long?,
    chatRoomUpdatedAt: Long?,
    chatMembers: String?,
    metaData: String?,
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    selfMemberStatus: Long?,
    selfMemberType: String?,
    roomType: Long?,
    unreadFlags: Long?,
    favorite: Long?,
    chatRoomOrder: Long?,
    chatEnable: Long,
    accessRole: Long,
    description: String?,
    notification: String?,
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    photoDigest: String?,
    archive: Long,
    primaryId: String?,
  ) -> T): Query<T> = GetChatRoomQuery(chatRoomId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getString(28)
    )
  }

  /**
   * Builds a ChatRoom from each row, with arguments reaching the constructor in the order they
   * were read. The lambda calls its third argument chatRoomId_ so it does not shadow the method's
   * own chatRoomId parameter. Passing null selects rows whose chatRoomId is NULL, not every row.
   */
  public fun getChatRoom(chatRoomId: Long?): Query<ChatRoom> = getChatRoom(chatRoomId) { _id,
      accountKey, chatRoomId_, workspaceId, chatRoomDisplayName, chatRoomCreatedAt, chatRoomUpdatedAt, chatMembers, metaData, latestMessageId, latestMessageType, latestMessageTime, snippet, sender, selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable, accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest, archive, primaryId ->
    ChatRoom(
      _id,
      accountKey,
      chatRoomId_,
      workspaceId,
      chatRoomDisplayName,
      chatRoomCreatedAt,
      chatRoomUpdatedAt,
      chatMembers,
      metaData,
      latestMessageId,
      latestMessageType,
      latestMessageTime,
      snippet,
      sender,
      selfMemberStatus,
      selfMemberType,
      roomType,
      unreadFlags,
      favorite,
      chatRoomOrder,
      chatEnable,
      accessRole,
      description,
      notification,
      lastReadMessageId,
      chatMemberLastMessages,
      photoDigest,
      archive,
      primaryId
    )
  }

  /**
   * Uses the same positional mapping as getChatRoom, but through GetChatRoomsQuery, which filters
   * on an exact archive value and orders by latestMessageTime descending. Example: archive 1, with
   * rooms whose latestMessageTime is 50, 90 and 70, yields them as 90, 70, 50.
   */
  public fun <T : Any> getChatRooms(archive: Long, mapper: (
    _id: Long,
    accountKey: Long,
    chatRoomId: Long?,
    workspaceId: Long?,
    chatRoomDisplayName: String?,
    chatRoomCreatedAt: Long?,
    chatRoomUpdatedAt: Long?,
    chatMembers: String?,
    metaData: String?,
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    selfMemberStatus: Long?,
    selfMemberType: String?,
    roomType: Long?,
    unreadFlags: Long?,
    favorite: Long?,
    chatRoomOrder: Long?,
    chatEnable: Long,
    accessRole: Long,
    description: String?,
    notification: String?,
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    photoDigest: String?,
    archive: Long,
    primaryId: String?,
  ) -> T): Query<T> = GetChatRoomsQuery(archive) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getString(28)
    )
  }

  /**
   * archive_ is the row's own value, renamed so it does not shadow the archive argument. Both are
   * Long, so mixing them up would still compile.
   */
  public fun getChatRooms(archive: Long): Query<ChatRoom> = getChatRooms(archive) { _id,
      accountKey, chatRoomId, workspaceId, chatRoomDisplayName, chatRoomCreatedAt, chatRoomUpdatedAt, chatMembers, metaData, latestMessageId, latestMessageType, latestMessageTime, snippet, sender, selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable, accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest, archive_, primaryId ->
    ChatRoom(
      _id,
      accountKey,
      chatRoomId,
      workspaceId,
      chatRoomDisplayName,
      chatRoomCreatedAt,
      chatRoomUpdatedAt,
      chatMembers,
      metaData,
      latestMessageId,
      latestMessageType,
      latestMessageTime,
      snippet,
      sender,
      selfMemberStatus,
      selfMemberType,
      roomType,
      unreadFlags,
      favorite,
      chatRoomOrder,
      chatEnable,
      accessRole,
      description,
      notification,
      lastReadMessageId,
      chatMemberLastMessages,
      photoDigest,
      archive_,
      primaryId
    )
  }

  /**
   * Counts rooms with favorite equal to 1 across all accounts and archive states, since the SQL
   * has no other filter. The statement takes no parameters, so it uses the Query factory with a
   * fixed text and listens on "ChatRoom". A favorite of NULL, 0 or 2 is not counted.
   */
  public fun countFavoriteRoom(): Query<Long> = Query(-1_586_600_692, arrayOf("ChatRoom"), driver,
      "ChatRoom.sq", "countFavoriteRoom", "SELECT count(*) FROM ChatRoom WHERE favorite=1") {
      // count(*) always yields exactly one non-null row, so this !! cannot fail, and an empty
      // table gives 0.
      cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts this account's rooms with unreadFlags = 1 and archive = 0, both hard-coded in
   * UnreadCountQuery. Archived unread rooms are counted only through unreadCountByArchive.
   */
  public fun unreadCount(accountKey: Long): Query<Long> = UnreadCountQuery(accountKey) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Works like unreadCount but takes archive from the caller. Passing 0 gives the same number as
   * unreadCount; passing 1 counts only rooms whose archive column equals 1.
   */
  public fun unreadCountByArchive(accountKey: Long, archive: Long): Query<Long> =
      UnreadCountByArchiveQuery(accountKey, archive) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts unread rooms for the account filtered by favorite, with no archive condition, so
   * archived favorites are included. A null favorite switches the SQL to "favorite IS ?", which
   * counts rooms whose favorite is NULL.
   */
  public fun unreadCountByFavorite(accountKey: Long, favorite: Long?): Query<Long> =
      UnreadCountByFavoriteQuery(accountKey, favorite) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts unread, non-archived rooms of one roomType for the account. A null roomType matches
   * rows whose roomType is NULL, through the IS form built in UnreadCountByRoomTypeQuery.
   */
  public fun unreadCountByRoomType(accountKey: Long, roomType: Long?): Query<Long> =
      UnreadCountByRoomTypeQuery(accountKey, roomType) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Looks a room up by _id with the shared positional mapping. The first mapper parameter is named
   * id here but still receives column 0. Because _id is non-null, the SQL always uses "=" and
   * GetRoomByIdQuery keeps a fixed statement identifier.
   */
  public fun <T : Any> getRoomById(_id: Long, mapper: (
    id: Long,
    accountKey: Long,
    chatRoomId: Long?,
    workspaceId: Long?,
    chatRoomDisplayName: String?,
    chatRoomCreatedAt: Long?,
    chatRoomUpdatedAt: Long?,
    chatMembers: String?,
    metaData: String?,
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    selfMemberStatus: Long?,
    selfMemberType: String?,
    roomType: Long?,
    unreadFlags: Long?,
    favorite: Long?,
    chatRoomOrder: Long?,
    chatEnable: Long,
    accessRole: Long,
    description: String?,
    notification: String?,
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    photoDigest: String?,
    archive: Long,
    primaryId: String?,
  ) -> T): Query<T> = GetRoomByIdQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getString(28)
    )
  }

  /**
   * Maps the row for _id into ChatRoom. An unknown _id gives an empty result, so a caller
   * expecting one row must handle absence, for example with executeAsOneOrNull rather than
   * executeAsOne.
   */
  public fun getRoomById(_id: Long): Query<ChatRoom> = getRoomById(_id) { id, accountKey, chatRoomId,
      workspaceId, chatRoomDisplayName, chatRoomCreatedAt, chatRoomUpdatedAt, chatMembers, metaData,
      latestMessageId, latestMessageType, latestMessageTime, snippet, sender, selfMemberStatus,
      selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable, accessRole,
      description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest, archive,
      primaryId ->
    ChatRoom(
      id,
      accountKey,
      chatRoomId,
      workspaceId,
      chatRoomDisplayName,
      chatRoomCreatedAt,
      chatRoomUpdatedAt,
      chatMembers,
      metaData,
      latestMessageId,
      latestMessageType,
      latestMessageTime,
      snippet,
      sender,
      selfMemberStatus,
      selfMemberType,
      roomType,
      unreadFlags,
      favorite,
      chatRoomOrder,
      chatEnable,
      accessRole,
      description,
      notification,
      lastReadMessageId,
      chatMemberLastMessages,
      photoDigest,
      archive,
      primaryId
    )
  }

  /**
   * Finds rooms by primaryId, a nullable String. With null the SQL becomes "primaryId IS ?", which
   * returns every room whose primaryId is NULL, so the result can be many rows rather than one.
   */
  public fun <T : Any> findRoomByPrimaryId(primaryId: String?, mapper: (
    id: Long,
    accountKey: Long,
    chatRoomId: Long?,
    workspaceId: Long?,
    chatRoomDisplayName: String?,
    chatRoomCreatedAt: Long?,
    chatRoomUpdatedAt: Long?,
    chatMembers: String?,
    metaData: String?,
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    selfMemberStatus: Long?,
    selfMemberType: String?,
    roomType: Long?,
    unreadFlags: Long?,
    favorite: Long?,
    chatRoomOrder: Long?,
    chatEnable: Long,
    accessRole: Long,
    description: String?,
    notification: String?,
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    photoDigest: String?,
    archive: Long,
    primaryId: String?,
  ) -> T): Query<T> = FindRoomByPrimaryIdQuery(primaryId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getString(28)
    )
  }

  /**
   * primaryId_ is the row's stored value, kept apart from the search argument; for every non-null
   * search the two are equal.
   */
  public fun findRoomByPrimaryId(primaryId: String?): Query<ChatRoom> =
      findRoomByPrimaryId(primaryId) { id, accountKey, chatRoomId, workspaceId, chatRoomDisplayName, chatRoomCreatedAt, chatRoomUpdatedAt, chatMembers, metaData, latestMessageId, latestMessageType, latestMessageTime, snippet, sender, selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable, accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest, archive, primaryId_ ->
    ChatRoom(
      id,
      accountKey,
      chatRoomId,
      workspaceId,
      chatRoomDisplayName,
      chatRoomCreatedAt,
      chatRoomUpdatedAt,
      chatMembers,
      metaData,
      latestMessageId,
      latestMessageType,
      latestMessageTime,
      snippet,
      sender,
      selfMemberStatus,
      selfMemberType,
      roomType,
      unreadFlags,
      favorite,
      chatRoomOrder,
      chatEnable,
      accessRole,
      description,
      notification,
      lastReadMessageId,
      chatMemberLastMessages,
      photoDigest,
      archive,
      primaryId_
    )
  }

  /**
   * Lists rooms of the given roomType that have archive = 0, ordered by latestMessageTime
   * descending. Those are the only two filters in GetChannelsQuery, so rooms from every account
   * are included.
   */
  public fun <T : Any> getChannels(roomType: Long?, mapper: (
    id: Long,
    accountKey: Long,
    chatRoomId: Long?,
    workspaceId: Long?,
    chatRoomDisplayName: String?,
    chatRoomCreatedAt: Long?,
    chatRoomUpdatedAt: Long?,
    chatMembers: String?,
    metaData: String?,
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    selfMemberStatus: Long?,
    selfMemberType: String?,
    roomType: Long?,
    unreadFlags: Long?,
    favorite: Long?,
    chatRoomOrder: Long?,
    chatEnable: Long,
    accessRole: Long,
    description: String?,
    notification: String?,
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    photoDigest: String?,
    archive: Long,
    primaryId: String?,
  ) -> T): Query<T> = GetChannelsQuery(roomType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getString(28)
    )
  }

  /**
   * roomType_ is the row's roomType, renamed to avoid shadowing the argument. For a non-null
   * argument it equals that argument on every returned row.
   */
  public fun getChannels(roomType: Long?): Query<ChatRoom> = getChannels(roomType) { id, accountKey,
      chatRoomId, workspaceId, chatRoomDisplayName, chatRoomCreatedAt, chatRoomUpdatedAt,
      chatMembers, metaData, latestMessageId, latestMessageType, latestMessageTime, snippet, sender,
      selfMemberStatus, selfMemberType, roomType_, unreadFlags, favorite, chatRoomOrder, chatEnable,
      accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest,
      archive, primaryId ->
    ChatRoom(
      id,
      accountKey,
      chatRoomId,
      workspaceId,
      chatRoomDisplayName,
      chatRoomCreatedAt,
      chatRoomUpdatedAt,
      chatMembers,
      metaData,
      latestMessageId,
      latestMessageType,
      latestMessageTime,
      snippet,
      sender,
      selfMemberStatus,
      selfMemberType,
      roomType_,
      unreadFlags,
      favorite,
      chatRoomOrder,
      chatEnable,
      accessRole,
      description,
      notification,
      lastReadMessageId,
      chatMemberLastMessages,
      photoDigest,
      archive,
      primaryId
    )
  }

  /**
   * Returns rooms with favorite = 1 and archive = 0 for all accounts, newest latestMessageTime
   * first. The SQL has no parameters, so it uses the Query factory listening on "ChatRoom" instead
   * of an inner class. Example: favorites with latest times 10 and 30 come back as 30, then 10.
   */
  public fun <T : Any> findFavoritesLists(mapper: (
    id: Long,
    accountKey: Long,
    chatRoomId: Long?,
    workspaceId: Long?,
    chatRoomDisplayName: String?,
    chatRoomCreatedAt: Long?,
    chatRoomUpdatedAt: Long?,
    chatMembers: String?,
    metaData: String?,
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    selfMemberStatus: Long?,
    selfMemberType: String?,
    roomType: Long?,
    unreadFlags: Long?,
    favorite: Long?,
    chatRoomOrder: Long?,
    chatEnable: Long,
    accessRole: Long,
    description: String?,
    notification: String?,
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    photoDigest: String?,
    archive: Long,
    primaryId: String?,
  ) -> T): Query<T> = Query(-2_063_393_647, arrayOf("ChatRoom"), driver, "ChatRoom.sq",
      "findFavoritesLists",
      """
      |SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE favorite=1 AND archive=0 ORDER BY latestMessageTime DESC
      """.trimMargin()
      ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getString(28)
    )
  }

  /**
   * Builds ChatRoom rows for findFavoritesLists. The mapper is the only argument, so it is passed
   * as a trailing lambda.
   */
  public fun findFavoritesLists(): Query<ChatRoom> = findFavoritesLists { id, accountKey,
      chatRoomId, workspaceId, chatRoomDisplayName, chatRoomCreatedAt, chatRoomUpdatedAt,
      chatMembers, metaData, latestMessageId, latestMessageType, latestMessageTime, snippet, sender,
      selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable,
      accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest,
      archive, primaryId ->
    ChatRoom(
      id,
      accountKey,
      chatRoomId,
      workspaceId,
      chatRoomDisplayName,
      chatRoomCreatedAt,
      chatRoomUpdatedAt,
      chatMembers,
      metaData,
      latestMessageId,
      latestMessageType,
      latestMessageTime,
      snippet,
      sender,
      selfMemberStatus,
      selfMemberType,
      roomType,
      unreadFlags,
      favorite,
      chatRoomOrder,
      chatEnable,
      accessRole,
      description,
      notification,
      lastReadMessageId,
      chatMemberLastMessages,
      photoDigest,
      archive,
      primaryId
    )
  }

  /**
   * Uses the same filter as findFavoritesLists but sorts by chatRoomOrder ascending, the column
   * written by updateFavoriteOrder and updateFavoriteWithOrder. Orders 3, 1, 2 come back as 1, 2,
   * 3. There is no tie-breaker, so rows sharing an order value have no fixed relative order.
   */
  public fun <T : Any> findFavoritesListsWithOrder(mapper: (
    id: Long,
    accountKey: Long,
    chatRoomId: Long?,
    workspaceId: Long?,
    chatRoomDisplayName: String?,
    chatRoomCreatedAt: Long?,
    chatRoomUpdatedAt: Long?,
    chatMembers: String?,
    metaData: String?,
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    selfMemberStatus: Long?,
    selfMemberType: String?,
    roomType: Long?,
    unreadFlags: Long?,
    favorite: Long?,
    chatRoomOrder: Long?,
    chatEnable: Long,
    accessRole: Long,
    description: String?,
    notification: String?,
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    photoDigest: String?,
    archive: Long,
    primaryId: String?,
  ) -> T): Query<T> = Query(-2_125_723_497, arrayOf("ChatRoom"), driver, "ChatRoom.sq",
      "findFavoritesListsWithOrder",
      """
      |SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE favorite=1 AND archive=0 ORDER BY chatRoomOrder ASC
      """.trimMargin()
      ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getString(28)
    )
  }

  /**
   * Builds ChatRoom rows in the chatRoomOrder sequence that findFavoritesListsWithOrder returns.
   */
  public fun findFavoritesListsWithOrder(): Query<ChatRoom> = findFavoritesListsWithOrder { id,
      accountKey, chatRoomId, workspaceId, chatRoomDisplayName, chatRoomCreatedAt, chatRoomUpdatedAt,
      chatMembers, metaData, latestMessageId, latestMessageType, latestMessageTime, snippet, sender,
      selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable,
      accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest,
      archive, primaryId ->
    ChatRoom(
      id,
      accountKey,
      chatRoomId,
      workspaceId,
      chatRoomDisplayName,
      chatRoomCreatedAt,
      chatRoomUpdatedAt,
      chatMembers,
      metaData,
      latestMessageId,
      latestMessageType,
      latestMessageTime,
      snippet,
      sender,
      selfMemberStatus,
      selfMemberType,
      roomType,
      unreadFlags,
      favorite,
      chatRoomOrder,
      chatEnable,
      accessRole,
      description,
      notification,
      lastReadMessageId,
      chatMemberLastMessages,
      photoDigest,
      archive,
      primaryId
    )
  }

  /**
   * Returns every room of one account with no archive filter and no ORDER BY, so row order is
   * whatever the database produces and should not be relied on.
   */
  public fun <T : Any> getChatRoomAll(accountKey: Long, mapper: (
    id: Long,
    accountKey: Long,
    chatRoomId: Long?,
    workspaceId: Long?,
    chatRoomDisplayName: String?,
    chatRoomCreatedAt: Long?,
    chatRoomUpdatedAt: Long?,
    chatMembers: String?,
    metaData: String?,
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    selfMemberStatus: Long?,
    selfMemberType: String?,
    roomType: Long?,
    unreadFlags: Long?,
    favorite: Long?,
    chatRoomOrder: Long?,
    chatEnable: Long,
    accessRole: Long,
    description: String?,
    notification: String?,
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    photoDigest: String?,
    archive: Long,
    primaryId: String?,
  ) -> T): Query<T> = GetChatRoomAllQuery(accountKey) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getString(28)
    )
  }

  /**
   * accountKey_ carries the row's value, which equals the argument for every row the WHERE clause
   * lets through.
   */
  public fun getChatRoomAll(accountKey: Long): Query<ChatRoom> = getChatRoomAll(accountKey) { id,
      accountKey_, chatRoomId, workspaceId, chatRoomDisplayName, chatRoomCreatedAt,
      chatRoomUpdatedAt, chatMembers, metaData, latestMessageId, latestMessageType,
      latestMessageTime, snippet, sender, selfMemberStatus, selfMemberType, roomType, unreadFlags,
      favorite, chatRoomOrder, chatEnable, accessRole, description, notification,
      lastReadMessageId, chatMemberLastMessages, photoDigest, archive, primaryId ->
    ChatRoom(
      id,
      accountKey_,
      chatRoomId,
      workspaceId,
      chatRoomDisplayName,
      chatRoomCreatedAt,
      chatRoomUpdatedAt,
      chatMembers,
      metaData,
      latestMessageId,
      latestMessageType,
      latestMessageTime,
      snippet,
      sender,
      selfMemberStatus,
      selfMemberType,
      roomType,
      unreadFlags,
      favorite,
      chatRoomOrder,
      chatEnable,
      accessRole,
      description,
      notification,
      lastReadMessageId,
      chatMemberLastMessages,
      photoDigest,
      archive,
      primaryId
    )
  }

  /**
   * Reads by _id exactly as getRoomById does, with the same columns and WHERE clause, but through
   * GetChatRoomByIdQuery with its own identifier and label. Editing the SQL of one lookup does not
   * change the other.
   */
  public fun <T : Any> getChatRoomById(_id: Long, mapper: (
    id: Long,
    accountKey: Long,
    chatRoomId: Long?,
    workspaceId: Long?,
    chatRoomDisplayName: String?,
    chatRoomCreatedAt: Long?,
    chatRoomUpdatedAt: Long?,
    chatMembers: String?,
    metaData: String?,
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    selfMemberStatus: Long?,
    selfMemberType: String?,
    roomType: Long?,
    unreadFlags: Long?,
    favorite: Long?,
    chatRoomOrder: Long?,
    chatEnable: Long,
    accessRole: Long,
    description: String?,
    notification: String?,
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    photoDigest: String?,
    archive: Long,
    primaryId: String?,
  ) -> T): Query<T> = GetChatRoomByIdQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getString(28)
    )
  }

  /**
   * Produces ChatRoom for getChatRoomById; an absent _id yields an empty result rather than an
   * error.
   */
  public fun getChatRoomById(_id: Long): Query<ChatRoom> = getChatRoomById(_id) { id, accountKey,
      chatRoomId, workspaceId, chatRoomDisplayName, chatRoomCreatedAt, chatRoomUpdatedAt, chatMembers,
      metaData, latestMessageId, latestMessageType, latestMessageTime, snippet, sender,
      selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable,
      accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest,
      archive, primaryId ->
    ChatRoom(
      id,
      accountKey,
      chatRoomId,
      workspaceId,
      chatRoomDisplayName,
      chatRoomCreatedAt,
      chatRoomUpdatedAt,
      chatMembers,
      metaData,
      latestMessageId,
      latestMessageType,
      latestMessageTime,
      snippet,
      sender,
      selfMemberStatus,
      selfMemberType,
      roomType,
      unreadFlags,
      favorite,
      chatRoomOrder,
      chatEnable,
      accessRole,
      description,
      notification,
      lastReadMessageId,
      chatMemberLastMessages,
      photoDigest,
      archive,
      primaryId
    )
  }

  /**
   * Counts rooms whose display name and roomType both match, treating null in either argument as a
   * match on NULL. The result is a count, so callers compare it with 0; two rooms with the same
   * name and type give 2.
   */
  public fun existRoomByTitle(chatRoomDisplayName: String?, roomType: Long?): Query<Long> =
      ExistRoomByTitleQuery(chatRoomDisplayName, roomType) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts rows with the given chatRoomId: 0 when none exists, more than 1 when the same
   * chatRoomId was stored twice. insert does no lookup before writing.
   */
  public fun countRoom(chatRoomId: Long?): Query<Long> = CountRoomQuery(chatRoomId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Inserts one row built from 28 fields of the ChatRoom argument. Its _id is not in the column
   * list, so the table chooses the stored _id. The parameter shares its type's name, so ChatRoom.x
   * in the body reads the argument's property.
   */
  public fun insert(ChatRoom: ChatRoom) {
    // The SQL never changes, so a fixed identifier lets the driver reuse the prepared statement.
    // The 28 is the placeholder count and must match the number of binds below.
    driver.execute(2_072_663_219,
        """
    |INSERT INTO ChatRoom (
    |    accountKey, chatRoomId, workspaceId, chatRoomDisplayName, chatRoomCreatedAt, chatRoomUpdatedAt, chatMembers, metaData, latestMessageId, latestMessageType,
    |    latestMessageTime, snippet, sender, selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable,
    |    accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest, archive, primaryId
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 28) {
          // Bind indices are zero-based and follow the column list, so index 0 is accountKey, not
          // _id. Each index here is therefore one lower than the matching cursor index in the
          // SELECT queries.
          bindLong(0, ChatRoom.accountKey)
          bindLong(1, ChatRoom.chatRoomId)
          bindLong(2, ChatRoom.workspaceId)
          bindString(3, ChatRoom.chatRoomDisplayName)
          bindLong(4, ChatRoom.chatRoomCreatedAt)
          bindLong(5, ChatRoom.chatRoomUpdatedAt)
          bindString(6, ChatRoom.chatMembers)
          bindString(7, ChatRoom.metaData)
          bindString(8, ChatRoom.latestMessageId)
          bindLong(9, ChatRoom.latestMessageType)
          bindLong(10, ChatRoom.latestMessageTime)
          bindString(11, ChatRoom.snippet)
          bindString(12, ChatRoom.sender)
          bindLong(13, ChatRoom.selfMemberStatus)
          bindString(14, ChatRoom.selfMemberType)
          bindLong(15, ChatRoom.roomType)
          bindLong(16, ChatRoom.unreadFlags)
          bindLong(17, ChatRoom.favorite)
          bindLong(18, ChatRoom.chatRoomOrder)
          // chatEnable, accessRole and archive (bind indices 19, 20 and 26) are the columns the
          // read mappers force non-null, at cursor indices 20, 21 and 27.
          bindLong(19, ChatRoom.chatEnable)
          bindLong(20, ChatRoom.accessRole)
          bindString(21, ChatRoom.description)
          bindString(22, ChatRoom.notification)
          bindString(23, ChatRoom.lastReadMessageId)
          bindString(24, ChatRoom.chatMemberLastMessages)
          bindString(25, ChatRoom.photoDigest)
          bindLong(26, ChatRoom.archive)
          bindString(27, ChatRoom.primaryId)
        }
    // Notifies "ChatRoom" listeners after the insert so live queries re-execute. The identifier
    // matches the one given to execute.
    notifyQueries(2_072_663_219) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Overwrites all 28 data columns of the row with the given _id in one statement. Every argument
   * is written, so null for a field clears the stored value instead of keeping it. The
   * single-column methods below change one field and leave the rest as they are.
   */
  public fun updateById(
    accountKey: Long,
    chatRoomId: Long?,
    workspaceId: Long?,
    chatRoomDisplayName: String?,
    chatRoomCreatedAt: Long?,
    chatRoomUpdatedAt: Long?,
    chatMembers: String?,
    metaData: String?,
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    selfMemberStatus: Long?,
    selfMemberType: String?,
    roomType: Long?,
    unreadFlags: Long?,
    favorite: Long?,
    chatRoomOrder: Long?,
    chatEnable: Long,
    accessRole: Long,
    description: String?,
    notification: String?,
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    photoDigest: String?,
    archive: Long,
    primaryId: String?,
    _id: Long,
  ) {
    // Takes 29 parameters: 28 SET values, then the _id used in WHERE.
    driver.execute(83_919_157,
        """
    |UPDATE ChatRoom SET accountKey=?, chatRoomId=?, workspaceId=?, chatRoomDisplayName=?, chatRoomCreatedAt=?, chatRoomUpdatedAt=?, chatMembers=?, metaData=?, latestMessageId=?, latestMessageType=?,
    |    latestMessageTime=?, snippet=?, sender=?, selfMemberStatus=?, selfMemberType=?, roomType=?, unreadFlags=?, favorite=?, chatRoomOrder=?, chatEnable=?,
    |    accessRole=?, description=?, notification=?, lastReadMessageId=?, chatMemberLastMessages=?, photoDigest=?, archive=?, primaryId=? WHERE _id=?
    """.trimMargin(), 29) {
          // SET values use the same order and indices as insert, so index n here and in insert
          // refer to the same column.
          bindLong(0, accountKey)
          bindLong(1, chatRoomId)
          bindLong(2, workspaceId)
          bindString(3, chatRoomDisplayName)
          bindLong(4, chatRoomCreatedAt)
          bindLong(5, chatRoomUpdatedAt)
          bindString(6, chatMembers)
          bindString(7, metaData)
          bindString(8, latestMessageId)
          bindLong(9, latestMessageType)
          bindLong(10, latestMessageTime)
          bindString(11, snippet)
          bindString(12, sender)
          bindLong(13, selfMemberStatus)
          bindString(14, selfMemberType)
          bindLong(15, roomType)
          bindLong(16, unreadFlags)
          bindLong(17, favorite)
          bindLong(18, chatRoomOrder)
          bindLong(19, chatEnable)
          bindLong(20, accessRole)
          bindString(21, description)
          bindString(22, notification)
          bindString(23, lastReadMessageId)
          bindString(24, chatMemberLastMessages)
          bindString(25, photoDigest)
          bindLong(26, archive)
          bindString(27, primaryId)
          // _id goes last, at index 28, because its placeholder follows all SET placeholders in
          // the SQL text. Moving it would shift every value into the wrong column.
          bindLong(28, _id)
        }
    // Notifies "ChatRoom" listeners even when no row had that _id, since the affected-row count
    // from execute is not checked.
    notifyQueries(83_919_157) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Deletes every room with the given chatRoomId, or the rows whose chatRoomId is NULL when null
   * is passed. It then notifies listeners on both ChatItem and ChatRoom.
   */
  public fun deleteChatRoom(chatRoomId: Long?) {
    // The SQL text differs for null and non-null chatRoomId, so no single cached statement fits
    // and the identifier is null. The same pattern appears in every method that switches between
    // IS and =.
    driver.execute(null,
        """DELETE FROM ChatRoom WHERE chatRoomId${if (chatRoomId == null) " IS " else "="}?""", 1) {
          // With chatRoomId null the statement reads "chatRoomId IS ?" bound to NULL. In SQL, "=
          // ?" with NULL never matches any row, which is why the operator switches.
          bindLong(0, chatRoomId)
        }
    // ChatItem listeners are notified alongside ChatRoom ones, so queries observing chat items
    // also re-run after a room is deleted.
    notifyQueries(35_332_888) { emit ->
      emit("ChatItem")
      emit("ChatRoom")
    }
  }

  /**
   * Updates the five latest-message columns of matching rooms in one statement, so id, type, time,
   * snippet and sender stay consistent with each other. A null chatRoomId targets rows whose
   * chatRoomId is NULL.
   */
  public fun updateLatestChatRoomMessage(
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    chatRoomId: Long?,
  ) {
    // Takes six parameters: five SET values and the chatRoomId in WHERE. trimMargin strips each
    // line up to its "|" margin before the text reaches the driver.
    driver.execute(null,
        """
        |UPDATE ChatRoom SET
        |    latestMessageId=?,
        |    latestMessageType=?,
        |    latestMessageTime=?,
        |    snippet=?,
        |    sender=?
        |WHERE chatRoomId${if (chatRoomId == null) " IS " else "="}?
        """.trimMargin(), 6) {
          // Values are bound in SET order. latestMessageTime at index 2 is the sort key of
          // getChatRooms, getChannels and findFavoritesLists, so writing it changes their order on
          // the next run.
          bindString(0, latestMessageId)
          bindLong(1, latestMessageType)
          bindLong(2, latestMessageTime)
          bindString(3, snippet)
          bindString(4, sender)
          // chatRoomId binds last, at index 5, to match the WHERE placeholder.
          bindLong(5, chatRoomId)
        }
    // Listeners on "ChatRoom" fire here, so the sorted room queries re-run with the new
    // latest-message values.
    notifyQueries(972_996_266) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Sets lastReadMessageId on matching rooms and leaves chatMemberLastMessages untouched.
   * updateLastReadMessageIdAndMember writes both in one statement.
   */
  public fun updateLastReadMessageId(lastReadMessageId: String?, chatRoomId: Long?) {
    driver.execute(null,
        """UPDATE ChatRoom SET lastReadMessageId=? WHERE chatRoomId${if (chatRoomId == null) " IS "
        else "="}?""", 2) {
          bindString(0, lastReadMessageId)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-447_133_933) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Replaces the chatMemberLastMessages string as a whole. The SQL stores exactly what it is
   * given, so any merging of per-member values must happen before this call.
   */
  public fun updateLastReadMessageMember(chatMemberLastMessages: String?, chatRoomId: Long?) {
    driver.execute(null,
        """UPDATE ChatRoom SET chatMemberLastMessages=? WHERE chatRoomId${if (chatRoomId == null) " IS "
        else "="}?""", 2) {
          bindString(0, chatMemberLastMessages)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-2_122_446_702) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Writes lastReadMessageId and chatMemberLastMessages in one statement with one notification.
   * Calling the two single-column updates outside a transaction would produce two notifications.
   */
  public fun updateLastReadMessageIdAndMember(
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    chatRoomId: Long?,
  ) {
    // Takes three parameters: the two SET values, then chatRoomId.
    driver.execute(null,
        """UPDATE ChatRoom SET lastReadMessageId=?, chatMemberLastMessages=? WHERE chatRoomId${if (chatRoomId == null) " IS "
        else "="}?""", 3) {
          bindString(0, lastReadMessageId)
          bindString(1, chatMemberLastMessages)
          bindLong(2, chatRoomId)
        }
    notifyQueries(164_761_982) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Sets favorite and chatRoomOrder together. findFavoritesListsWithOrder lists only rows with
   * favorite = 1, so favorite 1 with order 4 sorts a room after favorites ordered 1 to 3, while
   * favorite 0 hides it whatever its order.
   */
  public fun updateFavoriteWithOrder(
    favorite: Long?,
    chatRoomOrder: Long?,
    chatRoomId: Long?,
  ) {
    driver.execute(null,
        """UPDATE ChatRoom SET favorite=?, chatRoomOrder=? WHERE chatRoomId${if (chatRoomId == null) " IS "
        else "="}?""", 3) {
          bindLong(0, favorite)
          bindLong(1, chatRoomOrder)
          bindLong(2, chatRoomId)
        }
    notifyQueries(559_860_585) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Stores the notification string as given on matching rooms. In this class it is read back only
   * by the full-row selects.
   */
  public fun updateNotification(notification: String?, chatRoomId: Long?) {
    driver.execute(null,
        """UPDATE ChatRoom SET notification=? WHERE chatRoomId${if (chatRoomId == null) " IS " else
        "="}?""", 2) {
          bindString(0, notification)
          bindLong(1, chatRoomId)
        }
    notifyQueries(1_892_588_366) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Sets the archive value. Any value other than 0 hides a room from getChannels, both favorite
   * lists, unreadCount and unreadCountByRoomType, since each of them tests archive = 0.
   */
  public fun updateArchive(archive: Long, chatRoomId: Long?) {
    driver.execute(null,
        """UPDATE ChatRoom SET archive=? WHERE chatRoomId${if (chatRoomId == null) " IS " else "="}?""",
        2) {
          bindLong(0, archive)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-699_032_449) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Updates accessRole, which the read mappers force non-null at cursor index 21; hence the
   * non-null Long parameter.
   */
  public fun updateAccessRole(accessRole: Long, chatRoomId: Long?) {
    driver.execute(null,
        """UPDATE ChatRoom SET accessRole=? WHERE chatRoomId${if (chatRoomId == null) " IS " else "="}?""",
        2) {
          bindLong(0, accessRole)
          bindLong(1, chatRoomId)
        }
    notifyQueries(383_297_309) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Sets unreadFlags. Every unread-count method counts only the value 1, so writing 0, 2 or NULL
   * removes the room from those counts.
   */
  public fun updateUnreadFlags(unreadFlags: Long?, chatRoomId: Long?) {
    driver.execute(null,
        """UPDATE ChatRoom SET unreadFlags=? WHERE chatRoomId${if (chatRoomId == null) " IS " else
        "="}?""", 2) {
          bindLong(0, unreadFlags)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-1_026_484_907) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Updates the display name and primaryId of one row by _id in one statement. Afterwards
   * findRoomByPrimaryId finds the room under the new primaryId, and existRoomByTitle counts it
   * under the new name. _id is never null, so the identifier is fixed.
   */
  public fun convertDMToChannelById(
    chatRoomDisplayName: String?,
    primaryId: String?,
    _id: Long,
  ) {
    driver.execute(-958_516_264,
        """UPDATE ChatRoom SET chatRoomDisplayName=?, primaryId=? WHERE _id = ?""", 3) {
          bindString(0, chatRoomDisplayName)
          bindString(1, primaryId)
          bindLong(2, _id)
        }
    notifyQueries(-958_516_264) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Replaces the metaData string of one row by _id. The SQL is fixed, so execute and notifyQueries
   * share one fixed identifier.
   */
  public fun updateMetaData(metaData: String?, _id: Long) {
    driver.execute(1_070_181_170, """UPDATE ChatRoom SET metaData=? WHERE _id=?""", 2) {
          bindString(0, metaData)
          bindLong(1, _id)
        }
    notifyQueries(1_070_181_170) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Changes only chatRoomOrder and leaves favorite as it is. A room whose favorite is not 1 keeps
   * the new order value but still does not appear in findFavoritesListsWithOrder.
   */
  public fun updateFavoriteOrder(chatRoomOrder: Long?, chatRoomId: Long?) {
    driver.execute(null,
        """UPDATE ChatRoom SET chatRoomOrder=? WHERE chatRoomId${if (chatRoomId == null) " IS " else
        "="}?""", 2) {
          bindLong(0, chatRoomOrder)
          bindLong(1, chatRoomId)
        }
    notifyQueries(671_394_063) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Changes only favorite. chatRoomOrder keeps its old value, so a room favorited again returns to
   * its previous position unless updateFavoriteOrder or updateFavoriteWithOrder also runs.
   */
  public fun updateFavorite(favorite: Long?, chatRoomId: Long?) {
    driver.execute(null,
        """UPDATE ChatRoom SET favorite=? WHERE chatRoomId${if (chatRoomId == null) " IS " else
        "="}?""", 2) {
          bindLong(0, favorite)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-1_723_038_337) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Overwrites the chatMembers string on matching rooms as a single value.
   */
  public fun updateChatMembers(chatMembers: String?, chatRoomId: Long?) {
    driver.execute(null,
        """UPDATE ChatRoom SET chatMembers=? WHERE chatRoomId${if (chatRoomId == null) " IS " else
        "="}?""", 2) {
          bindString(0, chatMembers)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-1_333_563_426) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Renames matching rooms, which changes what existRoomByTitle counts for both the old and the
   * new name.
   */
  public fun updateDisplayName(chatRoomDisplayName: String?, chatRoomId: Long?) {
    driver.execute(null,
        """UPDATE ChatRoom SET chatRoomDisplayName=? WHERE chatRoomId${if (chatRoomId == null) " IS "
        else "="}?""", 2) {
          bindString(0, chatRoomDisplayName)
          bindLong(1, chatRoomId)
        }
    notifyQueries(1_755_999_146) { emit ->
      emit("ChatRoom")
    }
  }

  /**
   * Deletes one row by _id and notifies ChatItem and ChatRoom listeners. It mirrors deleteChatRoom
   * but is keyed by the local _id instead of chatRoomId.
   */
  public fun deleteBydId(_id: Long) {
    driver.execute(2_053_142_595, """DELETE FROM ChatRoom WHERE _id=?""", 1) {
          bindLong(0, _id)
        }
    notifyQueries(2_053_142_595) { emit ->
      emit("ChatItem")
      emit("ChatRoom")
    }
  }

  /**
   * Deletes every row of ChatRoom, which is why the parameter count is 0 and there is no binder.
   * It then notifies ChatItem and ChatRoom listeners.
   */
  public fun clear() {
    driver.execute(1_031_077_139, """DELETE FROM ChatRoom""", 0)
    notifyQueries(1_031_077_139) { emit ->
      emit("ChatItem")
      emit("ChatRoom")
    }
  }

  /**
   * Each inner query class keeps its arguments, attaches the caller's listener to the "ChatRoom"
   * table in addListener and removeListener, and runs its SQL with those arguments bound in
   * execute. This one backs existRoomByTitle and rebuilds the text on every execution to choose IS
   * or = for each value, so its identifier is null.
   */
  private inner class ExistRoomByTitleQuery<out T : Any>(
    public val chatRoomDisplayName: String?,
    public val roomType: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registering on "ChatRoom" means any write that emits that table re-runs this count,
     * including writes that touch unrelated columns.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * Example: chatRoomDisplayName "x" with roomType null produces "chatRoomDisplayName=? AND
     * roomType IS ?", with "x" bound first and NULL second.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT count(*) FROM ChatRoom WHERE chatRoomDisplayName${if (chatRoomDisplayName == null)
        " IS " else "="}? AND roomType ${if (roomType == null) "IS" else "="} ?""", mapper, 2) {
          // Indices 0 and 1 follow placeholder order in the text: name first, then type.
          bindString(0, chatRoomDisplayName)
          bindLong(1, roomType)
        }

    /**
     * Returns the source file and query name as a label for when the query is printed.
     */
    override fun toString(): String = "ChatRoom.sq:existRoomByTitle"
  }

  /**
   * Backs getChatRoom. chatRoomId may be null, so the text varies and the identifier is null.
   */
  private inner class GetChatRoomQuery<out T : Any>(
    public val chatRoomId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * The column order here defines cursor indices 0 to 28 for getChatRoom's mapper. Adding or
     * reordering a column requires the same change there.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE chatRoomId${if (chatRoomId == null)
        " IS " else "="}?
        """.trimMargin(), mapper, 1) {
          // A null chatRoomId is bound here against the IS form built above, so it matches rows
          // whose chatRoomId is NULL.
          bindLong(0, chatRoomId)
        }

    override fun toString(): String = "ChatRoom.sq:getChatRoom"
  }

  /**
   * Backs getChatRooms. archive is non-null, so the SQL text is constant and executeQuery gets a
   * fixed identifier for statement reuse.
   */
  private inner class GetChatRoomsQuery<out T : Any>(
    public val archive: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * Only archive is filtered, so rooms from every account are returned, newest latestMessageTime
     * first.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2_063_830_596,
        """
    |SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE archive= ? ORDER BY latestMessageTime DESC
    """.trimMargin(), mapper, 1) {
          // archive is the only bound value; it is compared with "=", so only that exact number
          // matches.
          bindLong(0, archive)
        }

    override fun toString(): String = "ChatRoom.sq:getChatRooms"
  }

  /**
   * Backs unreadCount. accountKey is the only bound value; the unreadFlags and archive conditions
   * are literals in the SQL.
   */
  private inner class UnreadCountQuery<out T : Any>(
    public val accountKey: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * Example: account 5 with rooms whose (unreadFlags, archive) are (1,0), (1,1) and (0,0) gives
     * a count of 1.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2_130_607_334,
        """SELECT count(*) FROM ChatRoom WHERE unreadFlags = 1 AND accountKey = ? AND archive = 0""",
        mapper, 1) {
          bindLong(0, accountKey)
        }

    override fun toString(): String = "ChatRoom.sq:unreadCount"
  }

  /**
   * Backs unreadCountByArchive. Both parameters are non-null, so the text and identifier are
   * fixed.
   */
  private inner class UnreadCountByArchiveQuery<out T : Any>(
    public val accountKey: Long,
    public val archive: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * Placeholder order is accountKey, then archive, matching bind indices 0 and 1.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(356_315_685,
        """SELECT count(*) FROM ChatRoom WHERE unreadFlags = 1 AND accountKey = ? AND archive = ?""",
        mapper, 2) {
          bindLong(0, accountKey)
          bindLong(1, archive)
        }

    override fun toString(): String = "ChatRoom.sq:unreadCountByArchive"
  }

  /**
   * Backs unreadCountByFavorite. favorite may be null, so the SQL is built on each execution and
   * passed a null identifier.
   */
  private inner class UnreadCountByFavoriteQuery<out T : Any>(
    public val accountKey: Long,
    public val favorite: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * Example: favorite 1 gives "favorite = ?"; favorite null gives "favorite IS ?", matching
     * rooms whose favorite is NULL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT count(*) FROM ChatRoom WHERE unreadFlags = 1 AND accountKey = ? AND favorite ${if (favorite == null) "IS" else "="} ?""",
        mapper, 2) {
          bindLong(0, accountKey)
          bindLong(1, favorite)
        }

    override fun toString(): String = "ChatRoom.sq:unreadCountByFavorite"
  }

  /**
   * Backs unreadCountByRoomType. A null roomType switches to IS and uses a null identifier.
   */
  private inner class UnreadCountByRoomTypeQuery<out T : Any>(
    public val accountKey: Long,
    public val roomType: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * Example: account 5, roomType 2, with an unread active room of type 2, an unread archived
     * room of type 2 and an unread active room of type 3 gives 1.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT count(*) FROM ChatRoom WHERE unreadFlags = 1 AND accountKey = ? AND archive = 0 AND roomType ${if (roomType == null) "IS" else "="} ?""",
        mapper, 2) {
          bindLong(0, accountKey)
          bindLong(1, roomType)
        }

    override fun toString(): String = "ChatRoom.sq:unreadCountByRoomType"
  }

  /**
   * Backs getRoomById. _id is non-null, so both the SQL and the identifier are fixed.
   */
  private inner class GetRoomByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * Columns are listed in the same order as every other full-row select, so the repeated mapper
     * body fits all of them.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(810_697_481,
        """
    |SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE _id=?
    """.trimMargin(),
        mapper, 1) {
          bindLong(0, _id)
        }

    override fun toString(): String = "ChatRoom.sq:getRoomById"
  }

  /**
   * Backs findRoomByPrimaryId. The nullable String key makes the SQL vary, hence the null
   * identifier.
   */
  private inner class FindRoomByPrimaryIdQuery<out T : Any>(
    public val primaryId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE primaryId${if (primaryId == null) " IS " else "="}?
        """.trimMargin(), mapper, 1) {
          // primaryId is text, so it is bound with bindString; null binds NULL against the IS
          // form.
          bindString(0, primaryId)
        }

    override fun toString(): String = "ChatRoom.sq:findRoomByPrimaryId"
  }

  /**
   * Backs getChannels, with the same IS/= switch on a nullable roomType.
   */
  private inner class GetChannelsQuery<out T : Any>(
    public val roomType: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * archive=0 is fixed in the SQL, so archived rooms of the requested type never appear in this
     * result.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE roomType${if (roomType == null) " IS " else "="}? AND archive=0 ORDER BY latestMessageTime DESC
        """.trimMargin(), mapper, 1) {
          bindLong(0, roomType)
        }

    override fun toString(): String = "ChatRoom.sq:getChannels"
  }

  /**
   * Backs getChatRoomAll, with one non-null key and therefore fixed SQL and identifier.
   */
  private inner class GetChatRoomAllQuery<out T : Any>(
    public val accountKey: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * There is no ORDER BY, so a caller that needs a stable order must sort the result itself.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-933_732_590,
        """
        |SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE accountKey=?
        """.trimMargin(), mapper, 1) {
          bindLong(0, accountKey)
        }

    override fun toString(): String = "ChatRoom.sq:getChatRoomAll"
  }

  /**
   * Backs getChatRoomById. Its SQL is the same as GetRoomByIdQuery's, but it has its own
   * identifier and toString label.
   */
  private inner class GetChatRoomByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_119_102_081,
        """
        |SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE _id=?
        """.trimMargin(), mapper, 1) {
          bindLong(0, _id)
        }

    override fun toString(): String = "ChatRoom.sq:getChatRoomById"
  }

  /**
   * Backs countRoom. chatRoomId 42 gives "chatRoomId = ?"; null gives "chatRoomId IS ?", counting
   * rows where the column is NULL.
   */
  private inner class CountRoomQuery<out T : Any>(
    public val chatRoomId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT count(*) FROM ChatRoom WHERE chatRoomId ${if (chatRoomId == null) "IS" else "="} ?""",
        mapper, 1) {
          // The binding matches the single placeholder; a null here pairs with the IS form chosen
          // above.
          bindLong(0, chatRoomId)
        }

    /**
     * Names the query for printing, in the same "ChatRoom.sq:" form as the other query classes.
     */
    override fun toString(): String = "ChatRoom.sq:countRoom"
  }
}

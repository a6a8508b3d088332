package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class ChatRoomQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * count(*) always yields exactly one non-null row, so the `!!` cannot throw; no match gives 0.
   * The result is a count, not a flag, so a duplicated title gives 2 or more.
   */
  public fun existRoomByTitle(chatRoomDisplayName: String?, roomType: Long?): Query<Long> =
      ExistRoomByTitleQuery(chatRoomDisplayName, roomType) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts favorites across every account and both archive states, whereas
   * findFavoritesListsWithOrder drops archived rows. The two disagree when a favorite is archived:
   * with 3 favorites, 1 of them archived, the count is 3 and the list has 2 rows.
   */
  public fun countFavoriteRoom(): Query<Long> = Query(-1_586_600_692, arrayOf("ChatRoom"), driver,
      "ChatRoom.sq", "countFavoriteRoom", """SELECT count(*) FROM ChatRoom WHERE favorite=1""") {
      cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Rows are matched by chatRoomId, not by _id; if several rows share a chatRoomId, all of them
   * are returned. Positions 0, 1, 20, 21 and 27 are read with `!!`, so a NULL there throws
   * NullPointerException while mapping. Those positions feed the _id, accountKey, chatEnable,
   * accessRole and archive parameters of mapper.
   */
  public fun <T : Any> getChatRoom(chatRoomId: Long?, mapper: (
    _id: Long,
    accountKey: Long,
    workspaceId: Long?,
    chatRoomCreatedAt: Long?,
    chatRoomDisplayName: String?,
    chatRoomId: Long?,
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
   * Builds ChatRoom from each row. The lambda calls its sixth parameter chatRoomId_ so it doesn't
   * shadow this function's chatRoomId argument.
   */
  public fun getChatRoom(chatRoomId: Long?): Query<ChatRoom> = getChatRoom(chatRoomId) {
      _id, accountKey, workspaceId, chatRoomCreatedAt, chatRoomDisplayName, chatRoomId_, chatRoomUpdatedAt, chatMembers, metaData, latestMessageId, latestMessageType, latestMessageTime, snippet, sender, selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable, accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest, archive, primaryId ->
    ChatRoom(
      _id,
      accountKey,
      workspaceId,
      chatRoomCreatedAt,
      chatRoomDisplayName,
      chatRoomId_,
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
      primaryId,
    )
  }

  /**
   * Returns rooms of every account with the given archive value, newest latestMessageTime first.
   * archive is non-null, so the SQL is fixed and the statement has a constant identifier.
   */
  public fun <T : Any> getChatRooms(archive: Long, mapper: (
    _id: Long,
    accountKey: Long,
    workspaceId: Long?,
    chatRoomCreatedAt: Long?,
    chatRoomDisplayName: String?,
    chatRoomId: Long?,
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
   * archive_ keeps the row's value apart from the archive argument of this function.
   */
  public fun getChatRooms(archive: Long): Query<ChatRoom> = getChatRooms(archive) { _id, accountKey,
      workspaceId, chatRoomCreatedAt, chatRoomDisplayName, chatRoomId_, chatRoomUpdatedAt,
      chatMembers, metaData, latestMessageId, latestMessageType, latestMessageTime, snippet,
      sender, selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder,
      chatEnable, accessRole, description, notification, lastReadMessageId, chatMemberLastMessages,
      photoDigest, archive_, primaryId ->
    ChatRoom(
      _id,
      accountKey,
      workspaceId,
      chatRoomCreatedAt,
      chatRoomDisplayName,
      chatRoomId_,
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
      primaryId,
    )
  }

  /**
   * Counts rooms, not messages. A room counts once when its unreadFlags is exactly 1, it belongs
   * to this account, and archive is 0. Any other unreadFlags value, including NULL or 2, is not
   * counted.
   */
  public fun unreadCount(accountKey: Long): Query<Long> = UnreadCountQuery(accountKey) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Same count as unreadCount, with the archive value chosen by the caller;
   * unreadCountByArchive(key, 0) equals unreadCount(key).
   */
  public fun unreadCountByArchive(accountKey: Long, archive: Long): Query<Long> =
      UnreadCountByArchiveQuery(accountKey, archive) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Adds a roomType filter to unreadCount. A null roomType counts only rooms whose roomType is
   * NULL, not rooms of every type.
   */
  public fun unreadCountByRoomType(accountKey: Long, roomType: Long?): Query<Long> =
      UnreadCountByRoomTypeQuery(accountKey, roomType) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Looks a room up by _id rather than chatRoomId; the statement is the same one getChatRoomById
   * runs.
   */
  public fun <T : Any> getRoomById(_id: Long, mapper: (
    _id: Long,
    accountKey: Long,
    workspaceId: Long?,
    chatRoomCreatedAt: Long?,
    chatRoomDisplayName: String?,
    chatRoomId: Long?,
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
   * _id_ keeps the row's key apart from the _id argument of this function.
   */
  public fun getRoomById(_id: Long): Query<ChatRoom> = getRoomById(_id) { _id_, accountKey,
      workspaceId, chatRoomCreatedAt, chatRoomDisplayName, chatRoomId, chatRoomUpdatedAt, chatMembers,
      metaData, latestMessageId, latestMessageType, latestMessageTime, snippet, sender,
      selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable,
      accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest,
      archive, primaryId ->
    ChatRoom(
      _id_,
      accountKey,
      workspaceId,
      chatRoomCreatedAt,
      chatRoomDisplayName,
      chatRoomId,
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
      primaryId,
    )
  }

  /**
   * A null primaryId matches every row whose primaryId is NULL, so the result can hold more than
   * one room.
   */
  public fun <T : Any> findRoomByPrimaryId(primaryId: String?, mapper: (
    _id: Long,
    accountKey: Long,
    workspaceId: Long?,
    chatRoomCreatedAt: Long?,
    chatRoomDisplayName: String?,
    chatRoomId: Long?,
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
   * primaryId_ keeps the row's value apart from the primaryId argument of this function.
   */
  public fun findRoomByPrimaryId(primaryId: String?): Query<ChatRoom> =
      findRoomByPrimaryId(primaryId) { _id, accountKey, workspaceId, chatRoomCreatedAt,
      chatRoomDisplayName, chatRoomId, chatRoomUpdatedAt, chatMembers, metaData, latestMessageId,
      latestMessageType, latestMessageTime, snippet, sender, selfMemberStatus, selfMemberType,
      roomType, unreadFlags, favorite, chatRoomOrder, chatEnable, accessRole, description,
      notification, lastReadMessageId, chatMemberLastMessages, photoDigest, archive, primaryId_ ->
    ChatRoom(
      _id,
      accountKey,
      workspaceId,
      chatRoomCreatedAt,
      chatRoomDisplayName,
      chatRoomId,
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
      primaryId_,
    )
  }

  /**
   * Filters only by roomType and archive = 0, with no accountKey condition, so rooms of every
   * account are returned, newest latestMessageTime first.
   */
  public fun <T : Any> getChannels(roomType: Long?, mapper: (
    _id: Long,
    accountKey: Long,
    workspaceId: Long?,
    chatRoomCreatedAt: Long?,
    chatRoomDisplayName: String?,
    chatRoomId: Long?,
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
   * roomType_ keeps the row's value apart from the roomType argument of this function.
   */
  public fun getChannels(roomType: Long?): Query<ChatRoom> = getChannels(roomType) { _id, accountKey,
      workspaceId, chatRoomCreatedAt, chatRoomDisplayName, chatRoomId, chatRoomUpdatedAt,
      chatMembers, metaData, latestMessageId, latestMessageType, latestMessageTime, snippet,
      sender, selfMemberStatus, selfMemberType, roomType_, unreadFlags, favorite, chatRoomOrder,
      chatEnable, accessRole, description, notification, lastReadMessageId, chatMemberLastMessages,
      photoDigest, archive, primaryId ->
    ChatRoom(
      _id,
      accountKey,
      workspaceId,
      chatRoomCreatedAt,
      chatRoomDisplayName,
      chatRoomId,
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
      primaryId,
    )
  }

  /**
   * Takes no arguments, so the SQL never changes and is passed straight to the Query factory
   * instead of a dedicated query class. It returns rows with favorite = 1 and archive = 0 from all
   * accounts, sorted by chatRoomOrder ascending.
   */
  public fun <T : Any> findFavoritesListsWithOrder(mapper: (
    _id: Long,
    accountKey: Long,
    workspaceId: Long?,
    chatRoomCreatedAt: Long?,
    chatRoomDisplayName: String?,
    chatRoomId: Long?,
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
      "findFavoritesListsWithOrder", """
  |SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE favorite=1 AND archive=0 ORDER BY chatRoomOrder ASC
  """.trimMargin(), mapper = { cursor ->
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
  })

  public fun findFavoritesListsWithOrder(): Query<ChatRoom> = findFavoritesListsWithOrder {
      _id, accountKey, workspaceId, chatRoomCreatedAt, chatRoomDisplayName, chatRoomId,
      chatRoomUpdatedAt, chatMembers, metaData, latestMessageId, latestMessageType,
      latestMessageTime, snippet, sender, selfMemberStatus, selfMemberType, roomType,
      unreadFlags, favorite, chatRoomOrder, chatEnable, accessRole, description, notification,
      lastReadMessageId, chatMemberLastMessages, photoDigest, archive, primaryId ->
    ChatRoom(
      _id,
      accountKey,
      workspaceId,
      chatRoomCreatedAt,
      chatRoomDisplayName,
      chatRoomId,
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
      primaryId,
    )
  }

  /**
   * Returns all rooms of one account, archived or not. There is no ORDER BY, so row order is not
   * fixed.
   */
  public fun <T : Any> getChatRoomAll(accountKey: Long, mapper: (
    _id: Long,
    accountKey: Long,
    workspaceId: Long?,
    chatRoomCreatedAt: Long?,
    chatRoomDisplayName: String?,
    chatRoomId: Long?,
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
   * accountKey_ keeps the row's value apart from the accountKey argument of this function.
   */
  public fun getChatRoomAll(accountKey: Long): Query<ChatRoom> = getChatRoomAll(accountKey) { _id,
      accountKey_, workspaceId, chatRoomCreatedAt, chatRoomDisplayName, chatRoomId, chatRoomUpdatedAt,
      chatMembers, metaData, latestMessageId, latestMessageType, latestMessageTime, snippet, sender,
      selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable,
      accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest,
      archive, primaryId ->
    ChatRoom(
      _id,
      accountKey_,
      workspaceId,
      chatRoomCreatedAt,
      chatRoomDisplayName,
      chatRoomId,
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
      primaryId,
    )
  }

  /**
   * Runs the same SELECT by _id as getRoomById.
   */
  public fun <T : Any> getChatRoomById(_id: Long, mapper: (
    _id: Long,
    accountKey: Long,
    workspaceId: Long?,
    chatRoomCreatedAt: Long?,
    chatRoomDisplayName: String?,
    chatRoomId: Long?,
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

  public fun getChatRoomById(_id: Long): Query<ChatRoom> = getChatRoomById(_id) { _id_, accountKey,
      workspaceId, chatRoomCreatedAt, chatRoomDisplayName, chatRoomId, chatRoomUpdatedAt, chatMembers,
      metaData, latestMessageId, latestMessageType, latestMessageTime, snippet, sender,
      selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable,
      accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest,
      archive, primaryId ->
    ChatRoom(
      _id_,
      accountKey,
      workspaceId,
      chatRoomCreatedAt,
      chatRoomDisplayName,
      chatRoomId,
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
      primaryId,
    )
  }

  /**
   * Returns the number of rows with this chatRoomId; a null argument counts rows whose chatRoomId
   * is NULL. count(*) is never NULL, so the `!!` cannot throw.
   */
  public fun countRoom(chatRoomId: Long?): Query<Long> = CountRoomQuery(chatRoomId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * _id is not in the column list, so ChatRoom._id is never written and any value it holds is
   * ignored.
   */
  public fun insert(ChatRoom: ChatRoom) {
    driver.execute(2_072_663_219, """
        |INSERT INTO ChatRoom (
        |    accountKey, chatRoomId, workspaceId, chatRoomDisplayName, chatRoomCreatedAt, chatRoomUpdatedAt, chatMembers, metaData, latestMessageId, latestMessageType,
        |    latestMessageTime, snippet, sender, selfMemberStatus, selfMemberType, roomType, unreadFlags, favorite, chatRoomOrder, chatEnable,
        |    accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest, archive, primaryId
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 28) {
          // Bind indexes are zero-based and follow the INSERT column list. That list does not
          // follow the ChatRoom constructor order: chatRoomId is bound before workspaceId here.
          // Changing one list without the other writes values into the wrong columns.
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
    // Queries listening on ChatRoom re-run after the insert. Inside a transaction opened through
    // TransacterImpl, the notification waits until commit.
    notifyQueries(2_072_663_219) { emit -> emit("ChatRoom") }
  }

  /**
   * Every column except _id is overwritten, including with nulls. Callers must pass the current
   * values of any fields they don't mean to change.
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
    driver.execute(83_919_157, """
        |UPDATE ChatRoom SET accountKey=?, chatRoomId=?, workspaceId=?, chatRoomDisplayName=?, chatRoomCreatedAt=?, chatRoomUpdatedAt=?, chatMembers=?, metaData=?, latestMessageId=?, latestMessageType=?,
        |    latestMessageTime=?, snippet=?, sender=?, selfMemberStatus=?, selfMemberType=?, roomType=?, unreadFlags=?, favorite=?, chatRoomOrder=?, chatEnable=?,
        |    accessRole=?, description=?, notification=?, lastReadMessageId=?, chatMemberLastMessages=?, photoDigest=?, archive=?, primaryId=? WHERE _id=?
        """.trimMargin(), 29) {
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
          // _id is bound last, at index 28, because its placeholder sits in the WHERE clause after
          // the 28 SET placeholders.
          bindLong(28, _id)
        }
    notifyQueries(83_919_157) { emit -> emit("ChatRoom") }
  }

  public fun deleteChatRoom(chatRoomId: Long?) {
    // A null chatRoomId turns the condition into "chatRoomId IS ?", so a null argument deletes
    // every row whose chatRoomId is NULL. The SQL text depends on the argument, so the identifier
    // is null rather than fixed.
    driver.execute(null, """DELETE FROM ChatRoom WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        1) {
          bindLong(0, chatRoomId)
        }
    // Listeners on ChatItem are notified along with those on ChatRoom, so queries registered for
    // ChatItem re-run after a room is deleted.
    notifyQueries(35_332_888) { emit ->
      emit("ChatItem")
      emit("ChatRoom")
    }
  }

  /**
   * Only the five latest-message columns change, and every row sharing the chatRoomId is updated.
   * getChatRooms and getChannels sort on latestMessageTime, so this can reorder those lists.
   */
  public fun updateLatestChatRoomMessage(
    latestMessageId: String?,
    latestMessageType: Long?,
    latestMessageTime: Long?,
    snippet: String?,
    sender: String?,
    chatRoomId: Long?,
  ) {
    driver.execute(null, """
        |UPDATE ChatRoom SET
        |    latestMessageId=?,
        |    latestMessageType=?,
        |    latestMessageTime=?,
        |    snippet=?,
        |    sender=?
        |WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?
        """.trimMargin(), 6) {
          bindString(0, latestMessageId)
          bindLong(1, latestMessageType)
          bindLong(2, latestMessageTime)
          bindString(3, snippet)
          bindString(4, sender)
          bindLong(5, chatRoomId)
        }
    notifyQueries(972_996_266) { emit -> emit("ChatRoom") }
  }

  public fun updateLastReadMessageId(lastReadMessageId: String?, chatRoomId: Long?) {
    driver.execute(null, """UPDATE ChatRoom SET lastReadMessageId=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        2) {
          bindString(0, lastReadMessageId)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-447_133_933) { emit -> emit("ChatRoom") }
  }

  public fun updateLastReadMessageMember(chatMemberLastMessages: String?, chatRoomId: Long?) {
    driver.execute(null, """UPDATE ChatRoom SET chatMemberLastMessages=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        2) {
          bindString(0, chatMemberLastMessages)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-2_122_446_702) { emit -> emit("ChatRoom") }
  }

  /**
   * One statement sets both columns, so they change together and listeners are notified once
   * instead of twice.
   */
  public fun updateLastReadMessageIdAndMember(
    lastReadMessageId: String?,
    chatMemberLastMessages: String?,
    chatRoomId: Long?,
  ) {
    driver.execute(null, """UPDATE ChatRoom SET lastReadMessageId=?, chatMemberLastMessages=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        3) {
          bindString(0, lastReadMessageId)
          bindString(1, chatMemberLastMessages)
          bindLong(2, chatRoomId)
        }
    notifyQueries(164_761_982) { emit -> emit("ChatRoom") }
  }

  /**
   * Both columns are set in one statement, so findFavoritesListsWithOrder never sees a new
   * favorite flag paired with an old order value.
   */
  public fun updateFavoriteWithOrder(
    favorite: Long?,
    chatRoomOrder: Long?,
    chatRoomId: Long?,
  ) {
    driver.execute(null, """UPDATE ChatRoom SET favorite=?, chatRoomOrder=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        3) {
          bindLong(0, favorite)
          bindLong(1, chatRoomOrder)
          bindLong(2, chatRoomId)
        }
    notifyQueries(559_860_585) { emit -> emit("ChatRoom") }
  }

  public fun updateNotification(notification: String?, chatRoomId: Long?) {
    driver.execute(null, """UPDATE ChatRoom SET notification=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        2) {
          bindString(0, notification)
          bindLong(1, chatRoomId)
        }
    notifyQueries(1_892_588_366) { emit -> emit("ChatRoom") }
  }

  /**
   * archive decides whether a room appears in getChatRooms(0) or getChatRooms(1). Rooms with
   * archive other than 0 also drop out of unreadCount, getChannels and the ordered favorites list.
   */
  public fun updateArchive(archive: Long, chatRoomId: Long?) {
    driver.execute(null, """UPDATE ChatRoom SET archive=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        2) {
          bindLong(0, archive)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-699_032_449) { emit -> emit("ChatRoom") }
  }

  public fun updateAccessRole(accessRole: Long, chatRoomId: Long?) {
    driver.execute(null, """UPDATE ChatRoom SET accessRole=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        2) {
          bindLong(0, accessRole)
          bindLong(1, chatRoomId)
        }
    notifyQueries(383_297_309) { emit -> emit("ChatRoom") }
  }

  /**
   * Only the value 1 is counted by the unread-count queries; any other value leaves the room out
   * of them.
   */
  public fun updateUnreadFlags(unreadFlags: Long?, chatRoomId: Long?) {
    driver.execute(null, """UPDATE ChatRoom SET unreadFlags=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        2) {
          bindLong(0, unreadFlags)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-1_026_484_907) { emit -> emit("ChatRoom") }
  }

  /**
   * Changes only the display name and primaryId, keyed by _id; roomType and every other column
   * keep their values. The SQL is fixed, so a constant identifier is used.
   */
  public fun convertDMToChannelById(
    chatRoomDisplayName: String?,
    primaryId: String?,
    _id: Long,
  ) {
    driver.execute(-958_516_264, """UPDATE ChatRoom SET chatRoomDisplayName=?, primaryId=? WHERE _id = ?""",
        3) {
          bindString(0, chatRoomDisplayName)
          bindString(1, primaryId)
          bindLong(2, _id)
        }
    notifyQueries(-958_516_264) { emit -> emit("ChatRoom") }
  }

  public fun updateMetaData(metaData: String?, _id: Long) {
    driver.execute(1_070_181_170, """UPDATE ChatRoom SET metaData=? WHERE _id=?""", 2) {
          bindString(0, metaData)
          bindLong(1, _id)
        }
    notifyQueries(1_070_181_170) { emit -> emit("ChatRoom") }
  }

  /**
   * chatRoomOrder drives the ascending sort in findFavoritesListsWithOrder. The favorite flag is
   * left as it is.
   */
  public fun updateFavoriteOrder(chatRoomOrder: Long?, chatRoomId: Long?) {
    driver.execute(null, """UPDATE ChatRoom SET chatRoomOrder=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        2) {
          bindLong(0, chatRoomOrder)
          bindLong(1, chatRoomId)
        }
    notifyQueries(671_394_063) { emit -> emit("ChatRoom") }
  }

  /**
   * Favorite queries match favorite = 1 exactly, so any other value removes the room from them.
   */
  public fun updateFavorite(favorite: Long?, chatRoomId: Long?) {
    driver.execute(null, """UPDATE ChatRoom SET favorite=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        2) {
          bindLong(0, favorite)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-1_723_038_337) { emit -> emit("ChatRoom") }
  }

  public fun updateChatMembers(chatMembers: String?, chatRoomId: Long?) {
    driver.execute(null, """UPDATE ChatRoom SET chatMembers=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        2) {
          bindString(0, chatMembers)
          bindLong(1, chatRoomId)
        }
    notifyQueries(-1_333_563_426) { emit -> emit("ChatRoom") }
  }

  public fun updateDisplayName(chatRoomDisplayName: String?, chatRoomId: Long?) {
    driver.execute(null, """UPDATE ChatRoom SET chatRoomDisplayName=? WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        2) {
          bindString(0, chatRoomDisplayName)
          bindLong(1, chatRoomId)
        }
    notifyQueries(1_755_999_146) { emit -> emit("ChatRoom") }
  }

  /**
   * Deletes by _id. As with deleteChatRoom, ChatItem listeners are notified too.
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
   * Removes every room of every account in one statement. It has no placeholders, hence the
   * parameter count 0. ChatItem listeners are notified as well.
   */
  public fun clear() {
    driver.execute(1_031_077_139, """DELETE FROM ChatRoom""", 0)
    notifyQueries(1_031_077_139) { emit ->
      emit("ChatItem")
      emit("ChatRoom")
    }
  }

  /**
   * Backs existRoomByTitle: one count over display name and room type, each compared with IS or =
   * depending on null.
   */
  private inner class ExistRoomByTitleQuery<out T : Any>(
    public val chatRoomDisplayName: String?,
    public val roomType: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Every query class here registers only on "ChatRoom". A query re-runs when a write emits that
     * name, which every write method in this class does.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * Each of the two nullable arguments picks "IS" or "=", which gives four possible SQL texts. A
     * null argument becomes "IS ?" with a bound NULL, so it matches rows where that column is
     * NULL. Writing "= ?" with NULL would match nothing. Because the text varies, the identifier
     * is null and no prepared statement is reused.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT count(*) FROM ChatRoom WHERE chatRoomDisplayName${ if (chatRoomDisplayName == null) " IS " else "=" }? AND roomType ${ if (roomType == null) "IS" else "=" } ?""",
        mapper, 2) {
      bindString(0, chatRoomDisplayName)
      bindLong(1, roomType)
    }

    override fun toString(): String = "ChatRoom.sq:existRoomByTitle"
  }

  /**
   * Backs getChatRoom. It is a class rather than a fixed Query because the WHERE clause depends on
   * whether chatRoomId is null.
   */
  private inner class GetChatRoomQuery<out T : Any>(
    public val chatRoomId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE chatRoomId${ if (chatRoomId == null) " IS " else "=" }?""",
        mapper, 1) {
      bindLong(0, chatRoomId)
    }

    override fun toString(): String = "ChatRoom.sq:getChatRoom"
  }

  private inner class GetChatRoomsQuery<out T : Any>(
    public val archive: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * archive is a non-null Long, so the text never varies and a constant identifier lets the
     * driver reuse the statement.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2_063_830_596,
        """SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE archive= ? ORDER BY latestMessageTime DESC""",
        mapper, 1) {
      bindLong(0, archive)
    }

    override fun toString(): String = "ChatRoom.sq:getChatRooms"
  }

  private inner class UnreadCountQuery<out T : Any>(
    public val accountKey: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * The archive = 0 condition is written into the SQL rather than bound, so only accountKey is a
     * parameter.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2_130_607_334, """SELECT count(*) FROM ChatRoom WHERE unreadFlags = 1 AND accountKey = ? AND archive = 0""",
        mapper, 1) {
      bindLong(0, accountKey)
    }

    override fun toString(): String = "ChatRoom.sq:unreadCount"
  }

  private inner class UnreadCountByArchiveQuery<out T : Any>(
    public val accountKey: Long,
    public val archive: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(356_315_685, """SELECT count(*) FROM ChatRoom WHERE unreadFlags = 1 AND accountKey = ? AND archive = ?""",
        mapper, 2) {
      bindLong(0, accountKey)
      bindLong(1, archive)
    }

    override fun toString(): String = "ChatRoom.sq:unreadCountByArchive"
  }

  private inner class UnreadCountByRoomTypeQuery<out T : Any>(
    public val accountKey: Long,
    public val roomType: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * roomType picks IS or = at run time, so this text has two forms and the identifier is null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT count(*) FROM ChatRoom WHERE unreadFlags = 1 AND accountKey = ? AND archive = 0 AND roomType ${ if (roomType == null) "IS" else "=" } ?""",
        mapper, 2) {
      bindLong(0, accountKey)
      bindLong(1, roomType)
    }

    override fun toString(): String = "ChatRoom.sq:unreadCountByRoomType"
  }

  private inner class GetRoomByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(810_697_481,
        """SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE _id=?""",
        mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "ChatRoom.sq:getRoomById"
  }

  private inner class FindRoomByPrimaryIdQuery<out T : Any>(
    public val primaryId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * A null primaryId switches the condition to IS, so the identifier is null for the same reason
     * as the other nullable lookups.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE primaryId${ if (primaryId == null) " IS " else "=" }?""",
        mapper, 1) {
      bindString(0, primaryId)
    }

    override fun toString(): String = "ChatRoom.sq:findRoomByPrimaryId"
  }

  private inner class GetChannelsQuery<out T : Any>(
    public val roomType: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * archive = 0 is fixed in the SQL; only roomType is bound, using IS when it is null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE roomType${ if (roomType == null) " IS " else "=" }? AND archive=0 ORDER BY latestMessageTime DESC""",
        mapper, 1) {
      bindLong(0, roomType)
    }

    override fun toString(): String = "ChatRoom.sq:getChannels"
  }

  private inner class GetChatRoomAllQuery<out T : Any>(
    public val accountKey: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-933_732_590,
        """SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE accountKey=?""",
        mapper, 1) {
      bindLong(0, accountKey)
    }

    override fun toString(): String = "ChatRoom.sq:getChatRoomAll"
  }

  private inner class GetChatRoomByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_119_102_081,
        """SELECT ChatRoom._id, ChatRoom.accountKey, ChatRoom.chatRoomId, ChatRoom.workspaceId, ChatRoom.chatRoomDisplayName, ChatRoom.chatRoomCreatedAt, ChatRoom.chatRoomUpdatedAt, ChatRoom.chatMembers, ChatRoom.metaData, ChatRoom.latestMessageId, ChatRoom.latestMessageType, ChatRoom.latestMessageTime, ChatRoom.snippet, ChatRoom.sender, ChatRoom.selfMemberStatus, ChatRoom.selfMemberType, ChatRoom.roomType, ChatRoom.unreadFlags, ChatRoom.favorite, ChatRoom.chatRoomOrder, ChatRoom.chatEnable, ChatRoom.accessRole, ChatRoom.description, ChatRoom.notification, ChatRoom.lastReadMessageId, ChatRoom.chatMemberLastMessages, ChatRoom.photoDigest, ChatRoom.archive, ChatRoom.primaryId FROM ChatRoom WHERE _id=?""",
        mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "ChatRoom.sq:getChatRoomById"
  }

  private inner class CountRoomQuery<out T : Any>(
    public val chatRoomId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatRoom", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatRoom", listener = listener)
    }

    /**
     * The spacing around IS and = differs from the other lookups, but both forms compare
     * chatRoomId with the bound value in the same way.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT count(*) FROM ChatRoom WHERE chatRoomId ${ if (chatRoomId == null) "IS" else "=" } ?""",
        mapper, 1) {
      bindLong(0, chatRoomId)
    }

    override fun toString(): String = "ChatRoom.sq:countRoom"
  }
}

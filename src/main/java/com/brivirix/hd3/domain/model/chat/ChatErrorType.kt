/*
 * Lists the kinds of chat failure as plain constants that carry no values. Callers match on the
 * constant to choose a response, so a new constant reaches every exhaustive when over this type.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatErrorType {
    ErrorChatRoomNotExist,
    ErrorConnection,
    ErrorCreateRoom,
    ErrorSaveRoom,
    ErrorOpenChat,
    ErrorSendMessage,
    ErrorNetworkDisconnected,
    ErrorDeleteMessage,
    ErrorOpenComment,
    ErrorEnterRoom,
    ErrorViewEvent,
    ErrorNotificationConfig,
    ErrorDirectMessageMemberOver,
    ErrorDuplicateRoomName,
    ErrorFavoriteOrder,
    ErrorFavorite,
    ErrorPrivateAccessRole,
    ErrorPublicAccessRole,
    ErrorInviteMember,
    ErrorRemoveMember,
    ErrorArchive,
    ErrorUnarchive,
    ErrorDeleteRoom,
    ErrorConvertToPrivateChannel
}

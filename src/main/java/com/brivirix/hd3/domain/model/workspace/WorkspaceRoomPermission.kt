package com.brivirix.hd3.domain.model.workspace

import com.rework.foundation.platform.Parcelable

/**
 * Possesses the capability to execute specific privileged actions within channels.
 *
 * @param changePrivateToPublicChannel Indicates whether the user can convert private channel to a public channel.
 * @param changePublicToPrivateChannel Indicates whether the user can convert a public channel to a private channel.
 * @param canAccessRole Indicates whether the user has permission to access or manage roles.
 * @param canToMakeChannel Indicates whether the user can make a channel.
 * @param canInvite Signifies if the user has the authority to invite others to the channel.
 * @param canCreate Determines whether the user is allowed to create new channels.
 * @param canEdit Determines whether the user can modify the channel.
 * @param canArchive Defines whether the user can perform archive actions.
 * @param canArchiveRecoverable Indicates whether the user can perform recoverable archive actions.
 * @param canDelete Determines whether the user can delete the channel.
 * @param canLeave Specifies if the user is permitted to leave a channel.
 * @param canFavorite Specifies if the user is permitted to set channel as favorite.
 * @param canNotification Specifies if the user is permitted to set up notifications.
 * @param chatItemPermission Describes the user's abilities in performing actions on a channel item.
 */
data class WorkspaceRoomPermission(
    var changePrivateToPublicChannel: Boolean = false,
    var changePublicToPrivateChannel: Boolean = false,
    var canAccessRole: Boolean = false,
    var canToMakeChannel: Boolean = false,
    var canInvite: Boolean = true,
    var canCreate: Boolean = true,
    var canEdit: Boolean = false,
    var canArchive: Boolean = false,
    var canArchiveRecoverable: Boolean = false,
    var canDelete: Boolean = false,
    var canLeave: Boolean = true,
    var canFavorite: Boolean = true,
    var canNotification: Boolean = true,
    var chatItemPermission: WorkspaceChatItemPermission = WorkspaceChatItemPermission(),
) : Parcelable

/*
 * Builds a user's permission set for a chat room from the room's attributes and the user's
 * workspace role. createWorkspacePermission first gets role and room-type flags from
 * createWorkspacePermissionInternal, then for archived rooms clears eleven room flags and swaps in
 * all-false chat item permissions. The two private builders start from a fresh default object and
 * apply a block, so a flag a branch leaves unset keeps its default.
 */
package com.brivirix.hd3.domain.model.workspace

import com.brivirix.hd3.domain.model.chat.ChatRoomAccessRole
import com.brivirix.hd3.domain.model.chat.ChatRoomType

/**
 * Because the defaults are all true, the block only needs to name the flags it turns off.
 */
private fun chatItemPermission(
    block: WorkspaceChatItemPermission.() -> Unit
): WorkspaceChatItemPermission = WorkspaceChatItemPermission().apply(block)

private fun roomPermission(
    block: WorkspaceRoomPermission.() -> Unit
): WorkspaceRoomPermission = WorkspaceRoomPermission().apply(block)

fun createWorkspacePermission(
    memberOfRoomAttribute: ChatMemberOfRoomAttribute,
    role: WorkspaceRole?
): WorkspaceRoomPermission {

    val permission = createWorkspacePermissionInternal(memberOfRoomAttribute, role)

    // The archive pass runs after the role pass, so it overrides any role, even Owner. canDelete
    // and canArchiveRecoverable keep their role-based values here.
    if (memberOfRoomAttribute.archive) {
        permission.apply {
            changePrivateToPublicChannel = false
            changePublicToPrivateChannel = false
            canAccessRole = false
            canToMakeChannel = false
            canInvite = false
            canCreate = false
            canEdit = false
            canArchive = false
            canLeave = false
            canFavorite = false
            canNotification = false
        }

        // A new object replaces the existing chatItemPermission, so writing, replying, reacting
        // and deleting messages are all off.
        permission.chatItemPermission = chatItemPermission {
            canWrite = false
            canModify = false
            canReaction = false
            canOpenComment = false
            canReply = false
            canDelete = false
        }

        return permission
    }

    return permission
}

fun createWorkspacePermissionInternal(
    memberOfRoomAttribute: ChatMemberOfRoomAttribute,
    role: WorkspaceRole?
): WorkspaceRoomPermission {

    // A null role is treated as Member.
    val myRole = role ?: WorkspaceRole.Member
    val roomType = memberOfRoomAttribute.roomType
    val memberType = memberOfRoomAttribute.memberType
    val accessRole = memberOfRoomAttribute.accessRole
    // True for Admin or Owner, or when memberType reports admin. For example, Member with an admin
    // memberType gives true.
    val isAdminOrOwner = myRole.isAdmin(memberType)

    return roomPermission {
        when (roomType) {
            // Mail and Calendar rooms get the same rules: anyone can edit, only an admin or owner
            // can archive or delete, and neither can become a channel.
            ChatRoomType.Mail -> {
                canToMakeChannel = false
                canArchive = isAdminOrOwner // Admin only
                canDelete = isAdminOrOwner // Admin only
                canArchiveRecoverable = isAdminOrOwner
                canEdit = true
            }

            ChatRoomType.Calendar -> {
                canToMakeChannel = false
                canArchive = isAdminOrOwner // Admin only
                canDelete = isAdminOrOwner // Admin only
                canArchiveRecoverable = isAdminOrOwner
                canEdit = true
            }

            ChatRoomType.Channel -> {
                canToMakeChannel = false
                // Channel rights follow the workspace role first. A Member can create but cannot
                // change the access role or visibility.
                when (myRole) {
                    WorkspaceRole.Admin -> {
                        canCreate = true
                        canEdit = true
                        canDelete = true
                        canArchive = true
                        canArchiveRecoverable = true
                        canAccessRole = true
                        changePrivateToPublicChannel = true
                        changePublicToPrivateChannel = true
                    }

                    WorkspaceRole.Owner -> {
                        canCreate = true
                        canEdit = true
                        canDelete = true
                        canArchive = true
                        canArchiveRecoverable = true
                        canAccessRole = true
                        changePrivateToPublicChannel = true
                        changePublicToPrivateChannel = true
                    }

                    WorkspaceRole.Member -> {
                        canCreate = true
                        changePrivateToPublicChannel = false
                        changePublicToPrivateChannel = false
                        canAccessRole = false
                        canArchiveRecoverable = false
                    }
                }

                // This lets a Member whose memberType reports admin edit, delete and archive
                // private channels. For Admin and Owner it repeats the role branch.
                if (isAdminOrOwner && accessRole == ChatRoomAccessRole.Private) {
                    canEdit = true
                    canDelete = true
                    canArchive = true
                    canArchiveRecoverable = true
                }
            }

            // One-to-one and group direct messages cannot be deleted, left or archived, but can be
            // turned into a channel.
            ChatRoomType.OneToOneDM -> {
                canCreate = true
                canDelete = false
                canLeave = false
                canArchive = false
                canArchiveRecoverable = false
                canToMakeChannel = true
            }

            ChatRoomType.MultiDM -> {
                canCreate = true
                canDelete = false
                canLeave = false
                canArchive = false
                canArchiveRecoverable = false
                canToMakeChannel = true
            }
        }
    }
}


const val supportDelete = true

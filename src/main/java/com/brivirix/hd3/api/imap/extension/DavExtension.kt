/*
 * Converts between local entities and the DAV library's models. It turns a mailbox into a
 * DavFolder for CalDAV or CardDAV sync, builds a DAV credential from an account's receive host
 * auth, and maps a server folder permission into the app's permission model. The three extension
 * functions share no state and can be called in any order.
 */
package com.brivirix.hd3.api.imap.extension

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.NxFolderPermission
import com.rework.foundation.model.calcarddav.DavBasicCredential
import com.rework.foundation.model.calcarddav.DavCredential
import com.rework.foundation.model.calcarddav.DavFolder
import com.rework.foundation.model.calcarddav.DavFolderPermission
import com.rework.foundation.model.calcarddav.DavFolderSyncState
import com.rework.foundation.model.calcarddav.DavFolderType
import com.rework.foundation.model.calcarddav.DavOAuthCredential
import com.rework.foundation.model.calcarddav.DavOAuthType
import com.rework.foundation.service.calcarddav.model.Principal

fun MailboxEntity.toDavFolder(): DavFolder {
    // Only mailbox types 65, 66, 70 and 80 map to a folder type, and any other type throws, so
    // callers must pass DAV mailboxes only.
    val folderType: DavFolderType = when (type) {
        65 -> {
            DavFolderType.Calendar
        }
        66 -> {
            DavFolderType.Contacts
        }
        70 -> {
            DavFolderType.UserCalendar
        }
        80 -> {
            DavFolderType.UserContacts
        }
        else -> {
            throw NPDebug.shouldNotBeHere()
        }
    }

    // A null display name or server id becomes an empty string. syncKey is passed as the sync
    // token and eTag as the cTag. Without extraDav, the optional fields stay null and capabilities
    // is an empty list.
    return DavFolder(
        principal = this.extraDav?.principal?.let { Principal.fromStringUrl(it) },
        name = this.displayName ?: "",
        folderId = this.serverId ?: "",
        folderType = folderType,
        color = this.color,
        timeZone = this.extraDav?.timezone,
        webCalSourceUrl = this.extraDav?.webCalSourceUrl,
        supportsVEVENT = this.extraDav?.supportsVEVENT,
        supportsVTODO = this.extraDav?.supportsVTODO,
        supportsVJOURNAL = this.extraDav?.supportsVJOURNAL,
        state = DavFolderSyncState(
            capabilities = this.extraDav?.capability ?: emptyList(),
            syncToken = this.syncKey,
            cTag = this.eTag
        ),
        mailboxId = this.id
    )
}

fun AccountEntity.toDavCredential(factory: DomainFactory): DavCredential? {
    // Uses hostAuthRecv, otherwise asks the repository to get or create one, and returns null if
    // neither yields a host auth.
    val hostAuth = this.hostAuthRecv ?: factory.accountRepository.getOrCreateHostAuthRecv(this) ?: return null
    val oauth = factory.hostAuthRepository.getCredential(hostAuth, false)

    // An OAuth credential is built only when the host auth is OAuth and a stored credential
    // exists; otherwise the basic credential below is returned.
    if (hostAuth.isOAuthType && oauth != null) {
        val authManager = factory.authenticationManager
        return DavOAuthCredential(
            userName = hostAuth.loginId ?: "",
            oAuthType = DavOAuthType.XOAuth2,
            accessToken = oauth.accessToken?.toInsecureString() ?: "",
            onRefreshToken = {
                authManager.refreshAccessToken(this@toDavCredential).toInsecureString()
            }
        )
    }

    return DavBasicCredential(
        userName = hostAuth.loginId ?: "",
        password = hostAuth.password?.toInsecureString() ?: "",
        null,
        shouldTrustAllServerCerts = hostAuth.shouldTrustAllServerCerts()
    )
}

/**
 * Ownership, hierarchy, public and chat flags are always false. A read-only folder is never
 * editable, and a readable folder gets access level 3, otherwise 0.
 */
fun DavFolderPermission.toPermission(): NxFolderPermission {
    return NxFolderPermission(
        isOwner = false,
        isCreatable = this.isCreatable,
        isDeletable = this.isDeletable,
        isEditable = if (this.isReadOnly) false else this.isEditable,
        isHierarchy = false,
        isPublicFolder = false,
        isChatFolder = false,
        readAccessLevel = if (isReadAble) 3 else 0
    )
}

/*
 * Provides a WorkspaceRepository for the no-workspace case. The val properties and the functions
 * return null or false, most update and clear calls do nothing, and the photo update methods
 * return null without storing anything. updateOtpTimeout is the one member that throws.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.model.nfal.NFALOTPExpiresIn
import com.brivirix.hd3.domain.model.nfal.NFALToken
import com.brivirix.hd3.domain.model.nfal.NFALWorkspaceProvision
import com.brivirix.hd3.domain.model.workspace.WorkspaceRole
import com.brivirix.hd3.domain.platform.cypher.file.IFile

/**
 * A Kotlin object, so one instance is shared by every caller.
 */
object NoWorkspaceRepository : WorkspaceRepository {
    override val workspaceId: Int? = null

    /**
     * The var properties start as null or false but keep whatever a caller assigns, and that value
     * is visible to every user of this shared object.
     */
    override var primaryEmail: String? = null

    override var userDisplayName: String? = null

    override val userPhotoFile: IFile? = null

    override var userPhotoUrl: String? = null

    override val workspacePhotoFile: IFile? = null

    override var workspaceName: String? = null

    override var workspaceRole: WorkspaceRole? = null

    override var isShowFavorites: Boolean = false

    /**
     * Always false.
     */
    override fun getUsePriorityInbox(): Boolean =
        false

    override var otpExpired: NFALOTPExpiresIn? = null

    override fun updateNFALToken(token: NFALToken?) {

    }

    override fun updateWorkspacePhoto(uri: String): IFile? {
        return null
    }

    override fun clearWorkspacePhoto() {

    }

    override fun clearData() {
    }

    /**
     * Throws the value from NPDebug.shouldNotBeHere, so reaching this in the no-workspace state
     * ends in an exception.
     */
    override fun updateOtpTimeout() {
        throw NPDebug.shouldNotBeHere()
    }

    override fun clearIfInvalidate() {
    }

    /**
     * These are computed getters, so isInitWorkspace and provision stay false and null even after
     * updateProvision, which discards its argument.
     */
    override val isInitWorkspace: Boolean
        get() = false

    override val provision: NFALWorkspaceProvision?
        get() = null

    override fun updateProvision(result: NFALWorkspaceProvision?) {
    }

    override fun getNFALToken(): NFALToken? {
        return null
    }

    override fun isChatSupport(): Boolean =
        false

    override fun updateUserPhoto(uri: String): IFile? {
        return null
    }

    override fun clearUserPhoto() {
    }
}

/*
 * Declares workspace and user state: an NFAL token, OTP expiry, primary email, workspace name and
 * role, user display name, user and workspace photos, and provisioning data, exposed as mutable or
 * read-only properties. Photo updates take a uri string and return a nullable IFile.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.exception.NFALException
import com.brivirix.hd3.domain.model.nfal.NFALOTPExpiresIn
import com.brivirix.hd3.domain.model.nfal.NFALToken
import com.brivirix.hd3.domain.model.nfal.NFALWorkspaceProvision
import com.brivirix.hd3.domain.model.workspace.WorkspaceRole
import com.brivirix.hd3.domain.platform.cypher.file.IFile

interface WorkspaceRepository {

    val workspaceId: Int?

    fun updateOtpTimeout()

    fun getNFALToken(): NFALToken?

    fun updateNFALToken(token: NFALToken?)

    /**
     * Each mutable property here can be set directly, and all of them except isShowFavorites
     * accept null.
     */
    var primaryEmail: String?

    var workspaceName: String?

    var workspaceRole: WorkspaceRole?

    var otpExpired: NFALOTPExpiresIn?

    var userDisplayName: String?

    val userPhotoFile: IFile?

    fun updateWorkspacePhoto(uri: String): IFile?

    fun clearWorkspacePhoto()

    fun updateUserPhoto(uri: String): IFile?

    val workspacePhotoFile: IFile?

    var userPhotoUrl: String?

    fun clearUserPhoto()

    fun clearData()

    fun clearIfInvalidate()

    val isInitWorkspace: Boolean

    @Throws(NFALException::class)
    fun updateProvision(provision: NFALWorkspaceProvision?)

    val provision: NFALWorkspaceProvision?

    fun isChatSupport(): Boolean

    fun getUsePriorityInbox(): Boolean

    var isShowFavorites: Boolean
}

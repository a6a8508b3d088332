/*
 * Stores workspace and user profile state, mostly by reading and writing PreferenceRepository, and
 * keeps the two profile icons as "workspace-icon" and "user-icon" files under
 * fileManager.filesDir. Photo updates download the image with a blocking OkHttp call and stream it
 * into those files. The workspace provision is cached in memory, persisted, and passed to the NFAL
 * manager. Unless the user has chosen an AI language, the provision also sets the app's AI
 * language on appScope. clearData and clearIfInvalidate reset the token, profile fields, icons and
 * provision together.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.locale.AiLanguage
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.model.nfal.NFALOTPExpiresIn
import com.brivirix.hd3.domain.model.nfal.NFALToken
import com.brivirix.hd3.domain.model.nfal.NFALWorkspaceProvision
import com.brivirix.hd3.domain.model.workspace.WorkspaceRole
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.repository.PreferenceRepository
import com.brivirix.hd3.domain.repository.WorkspaceRepository
import kotlinx.coroutines.launch
import okhttp3.Request
import org.apache.commons.io.IOUtils
import java.io.File
import java.io.OutputStream

internal class WorkspaceRepositoryImpl(
    private val preferenceRepository: PreferenceRepository,
    private val fileManager: FileManager,
    private val domainFactory: DomainFactory
) : WorkspaceRepository {

    override var otpExpired: NFALOTPExpiresIn?
        get() = preferenceRepository.otpExpired
        set(value) {
            preferenceRepository.otpExpired = value
        }

    /**
     * Keeps the stored OTP record but zeroes expiredIn and localStart, so the OTP reads as already
     * timed out; does nothing when no record exists.
     */
    override fun updateOtpTimeout() {
        val expired = otpExpired ?: return
        otpExpired = expired.copy(expiredIn = 0, localStart = 0)
    }

    override var primaryEmail: String?
        get() = preferenceRepository.primaryEmail
        set(value) {
            preferenceRepository.primaryEmail = value
        }

    override var workspaceName: String?
        get() = preferenceRepository.workspaceName
        set(value) {
            preferenceRepository.workspaceName = value
        }

    override var userDisplayName: String?
        get() = preferenceRepository.userDisplayName
        set(value) {
            preferenceRepository.userDisplayName = value
        }

    override var userPhotoUrl: String?
        get() = preferenceRepository.userPhotoUrl
        set(value) {
            preferenceRepository.userPhotoUrl = value
        }

    override var workspaceRole: WorkspaceRole?
        get() = preferenceRepository.workspaceRole
        set(value) {
            preferenceRepository.workspaceRole = value
        }

    override var isShowFavorites: Boolean
        get() = preferenceRepository.isShowChatFavorites
        set(value) {
            preferenceRepository.isShowChatFavorites = value
        }

    /**
     * Returns true only when the vendor supports focus notifications and the provision enables the
     * priority inbox; a null provision counts as false.
     */
    override fun getUsePriorityInbox(): Boolean {
            if (!domainFactory.vendor.supportFocusNotification) {
                return false
            }

            return provision?.usePriorityInbox ?: false
        }

    override val workspacePhotoFile: IFile?
        get() {
            val dataUri = File(fileManager.filesDir, "workspace-icon")
            if (!dataUri.exists()) {
                return null
            }
            return fileManager.newMasterFile(dataUri)
        }

    override val workspaceId: Int?
        get() {
            return getNFALToken()?.workspaceId?.toInt()
        }

    override val userPhotoFile: IFile?
        get() {
            val dataUri = File(fileManager.filesDir, "user-icon")
            if (!dataUri.exists()) {
                return null
            }
            return fileManager.newMasterFile(dataUri)
        }

    override fun updateWorkspacePhoto(uri: String): IFile? {
        return updatePhoto(uri, "workspace-icon")
    }

    /**
     * Skips the download when the URL equals the stored userPhotoUrl. The new URL is saved only
     * after a file comes back, so a failed request keeps the old URL and a later call tries again.
     */
    override fun updateUserPhoto(uri: String): IFile? {
        if (uri == userPhotoUrl) {
            return null
        }

        val newPhotoFile = updatePhoto(uri, "user-icon")
        newPhotoFile ?: return null
        userPhotoUrl = uri
        return newPhotoFile
    }

    /**
     * execute() runs the request on the caller's thread. A non-2xx response returns null and
     * leaves the file untouched. On success the file is overwritten with the body, and the handle
     * is returned even if the body was null.
     */
    private fun updatePhoto(uri: String, name: String): IFile? {
        val httpClient = SharedOkHttpClient.client.newBuilder().build()
        val request = Request.Builder().url(uri).build()
        val response = httpClient.newCall(request).execute()
        if (response.isSuccessful) {
            val newPhotoFile = fileManager.newMasterFile(File(fileManager.filesDir, name))
            response.body?.byteStream()?.use { input ->
                val os: OutputStream = newPhotoFile.newBufferedOutputStream()
                os.use { output ->
                    IOUtils.copy(input, output)
                    output.flush()
                }
            }
            return newPhotoFile
        }
        return null
    }

    /**
     * Deletes the same path that workspacePhotoFile checks, so isInitWorkspace is false
     * afterwards.
     */
    override fun clearWorkspacePhoto() {
        val file = fileManager.newMasterFile(File(fileManager.filesDir, "workspace-icon"))
        file.delete()
    }

    override fun clearUserPhoto() {
        val file = fileManager.newMasterFile(File(fileManager.filesDir, "user-icon"))
        file.delete()
    }

    override fun getNFALToken(): NFALToken? {
        return preferenceRepository.nfalToken
    }

    override fun updateNFALToken(token: NFALToken?) {
        // A null token is ignored here; the token is cleared only through clearData.
        if (token == null) {
            return
        }

        preferenceRepository.nfalToken = token
    }

    override fun clearData() {
        preferenceRepository.nfalToken = null
        preferenceRepository.organizationSyncKey = null

        primaryEmail = null
        workspaceName = null
        userDisplayName = null
        userPhotoUrl = null

        clearWorkspacePhoto()
        clearUserPhoto()
        // This also notifies the NFAL manager and may reset the AI language from a null provision.
        updateProvision(null)
    }

    override fun clearIfInvalidate() {
        // 어떠한 이유로 List가 비어있다면 모든 정보를 롤백한다.
        val accountRepository = domainFactory.accountRepository
        val accountIds = accountRepository.accountIds
        if (accountIds.isNullOrEmpty()) {
            clearData()
            // The latest chat room info is cleared only on this path, not by clearData.
            preferenceRepository.clearLatestChatRoomInfo()
        }
    }

    override val isInitWorkspace: Boolean
        get() {
        // All three checks must pass: with a name and a role set but no icon file, the result is
        // false.
        if (workspaceName.isNullOrEmpty()) {
            return false
        }

        if (workspacePhotoFile == null) {
            return false
        }

        if (workspaceRole == null) {
            return false
        }

        return true
    }

    /**
     * Written by updateProvision and refreshed each time provision is read.
     */
    private var cachedProvision: NFALWorkspaceProvision? = null

    override fun updateProvision(provision: NFALWorkspaceProvision?) {
        cachedProvision = provision
        preferenceRepository.updateWorkspaceProvision(provision)
        domainFactory.nFALManager.onUpdateWorkspaceProvision(provision)

        val appState = domainFactory.appStateManager
        if (!preferenceRepository.isAiLanguageUserChanged) {
            // The language change is launched asynchronously, so it may finish after
            // updateProvision returns. AiLanguage.of gets null when the provision or its
            // aiLanguage is null.
            appState.appScope.launch {
                val aiLanguage = AiLanguage.of(provision?.aiLanguage)

                appState.changeToAiLanguage(aiLanguage)
            }
        }
    }

    override val provision: NFALWorkspaceProvision?
        get() {
        // Reloads from preferences on each read; if loading throws, the stack trace is printed and
        // the last cached value is returned.
        try {
            cachedProvision = preferenceRepository.workspaceProvision
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return cachedProvision
    }

    override fun isChatSupport(): Boolean {
            // Uses the cache when it is set and reads preferences through provision only when the
            // cache is null.
            return (cachedProvision ?: provision)?.enableChat ?: false
        }
}

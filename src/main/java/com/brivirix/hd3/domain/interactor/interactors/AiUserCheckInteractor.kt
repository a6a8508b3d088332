/*
 * Recomputes the stored useAi preference for the workspace account on the IO dispatcher.
 * Eligibility starts from the cached provision flag, optionally replaced by a fresh provisioning
 * call. When eligible, the controller's check for the email address sets the value; otherwise the
 * preference is forced to false. Analytics get user info only when an eligible run changed the
 * preference.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.DomainFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks AI summary eligibility and persists the result in preferences.
 *
 * Reads the workspace AI entitlement, queries the AI controller when needed,
 * and refreshes the local `useAi` preference.
 *
 * @param factory Domain dependency factory.
 */
class AiUserCheckInteractor(factory: DomainFactory) {
    private val controller = factory.aiIntelligenceController
    private val preferenceRepository = factory.preferenceRepository
    private val analyticsManager = factory.analyticsManager
    private val accountRepository = factory.accountRepository
    private val nfalManager = factory.nFALManager
    private val workspaceRepository = factory.workspaceRepository

    suspend fun doWork(withProvision: Boolean) = withContext(Dispatchers.IO) {
        // With no workspace account or no email address the call returns early and leaves the
        // preference untouched.
        val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext
        val emailAddress = account.emailAddress ?: return@withContext
        val provision = workspaceRepository.provision
        // A missing cached provision counts as not eligible.
        var newAiReadable = provision?.enableSummaryAi ?: false

        if (withProvision) {
            try {
                val p = nfalManager.provisioning(account)
                newAiReadable = p.enableSummaryAi
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val oldValue = preferenceRepository.useAi
        
        if (newAiReadable) {
            val value = controller.checkUser(emailAddress)
            // A null answer from checkUser keeps the previous preference.
            if (value != null && oldValue != value) {
                preferenceRepository.useAi = value
            }
        
            if (oldValue != preferenceRepository.useAi) {
                analyticsManager.reportUserInfo()
            }
        } else {
            // This branch sends no analytics report, even when it turns a true preference off.
            preferenceRepository.useAi = false
        }
    }
}

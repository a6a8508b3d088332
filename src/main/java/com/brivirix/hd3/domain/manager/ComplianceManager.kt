/*
 * Declares compliance and policy handling for mail accounts. Compliance data is downloaded per
 * email address with an optional save key and read back by key. Account and host settings are
 * refreshed and applied from it. Results come synchronously through downloadCompliance, refresh or
 * doCompliance, or asynchronously through checkComplianceAsync and its callback. Other members
 * expose policy flags, CalDAV and CardDAV app configuration, workspace and app config ids, and
 * per-account sync and attachment limits.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.model.ComplianceResult
import com.brivirix.hd3.domain.model.workspace.ChatMemberOfRoomAttribute
import com.brivirix.hd3.domain.model.workspace.WorkspaceRoomPermission
import com.brivirix.hd3.domain.restriction.AllowSyncOption
import com.brivirix.hd3.domain.restriction.NxCompliance
import com.brivirix.hd3.domain.restriction.NxComplianceResult
import com.brivirix.nfm.NFMVeritas
import com.rework.foundation.model.appconfig.AppCalDAVConfiguration
import com.rework.foundation.model.appconfig.AppCardDAVConfiguration

interface ComplianceManager {

    companion object {
        /**
         * Server-relative path to the compliance XML file under the ActiveSync route.
         */
        const val NINE_COMPLIANCE_PATH = "/Microsoft-Server-ActiveSync/ninecompliances.xml"
        const val NINE_COMPLIANCE_DEVICE_ID_PREFIX_LEN = 4
    }

    /**
     * Single-method callback passed to checkComplianceAsync, which hands the result back as an
     * NxCompliance.
     */
    interface ComplianceCallback {
        fun onCompliance(compliance: NxCompliance)
    }

    fun getSupportRestriction(): Boolean
    /**
     * Returns a non-null NxComplianceResult even though saveKey may be null; getCompliance also
     * looks up by a nullable key.
     */
    fun downloadCompliance(emailAddress: String, saveKey: String?): NxComplianceResult
    fun getAppCalDavConfiguration(): AppCalDAVConfiguration?
    fun getAppCardDavConfiguration(): AppCardDAVConfiguration?
    fun checkComplianceAsync(emailAddress: String?, callback: ComplianceCallback?)
    fun getCompliance(key: String?): NxCompliance?
    fun refresh(accountId: Long, emailAddress: String?, isComplianceEnabledAccount: Boolean): ComplianceResult?
    fun updateModernAuthenticationEnforcedServerIfNeed(
        compliance: NxCompliance?,
        account: AccountEntity,
        type: Int,
        hostUrl: String
    ): Boolean
    fun canURLRedirection(): Boolean
    /**
     * Overload without the compliance argument; the other form takes an NxCompliance? explicitly.
     */
    fun updateModernAuthenticationEnforcedServerIfNeed(account: AccountEntity, type: Int, hostUrl: String): Boolean
    fun needInAppEncryption(): Boolean
    fun setupCompliancePolicy(policy: PolicyEntity): Boolean
    fun isPasswordPolicyRestricted(): Boolean
    fun getAlwaysSecure(): Boolean
    fun isMasterEmail(emailAddress: String): Boolean
    fun getIgnoreExchangePolicy(): Boolean
    fun getEmailAddress(): String
    fun isPasscodePolicy(): Boolean
    fun getVeritas(account: AccountEntity?): NFMVeritas
    fun getUserDownloadableAttachmentsMaxSize(accountEmail: String): Int
    fun getCanChangeDeviceId(): Boolean
    fun getDefaultShowAsConversation(): Boolean
    /**
     * Both doCompliance and doGuestCompliance accept a null account and return a nullable
     * ComplianceResult, so callers must handle null.
     */
    fun doCompliance(account: AccountEntity?, accountEmailAddress: String, hostAuth: HostAuthEntity?): ComplianceResult?
    fun doGuestCompliance(account: AccountEntity?): ComplianceResult?
    fun getFavoriteFolders(): String?
    fun runLdapSearchContactServiceIfNeed(account: AccountEntity): Boolean
    fun getPolicyMaxEmailLookback(): Int
    fun getAllowSyncOption(account: AccountEntity): AllowSyncOption
    fun currentWorkspaceId(): Int?
    fun currentAppConfigId(): Int?
    fun updateAccountFlags(account: AccountEntity): Int
    /**
     * Always returns a WorkspaceRoomPermission for the given chat member attributes, whether
     * created or existing.
     */
    fun createOrGetWorkspacePermission(
        chatMemberOfRoomAttribute: ChatMemberOfRoomAttribute
    ): WorkspaceRoomPermission
}

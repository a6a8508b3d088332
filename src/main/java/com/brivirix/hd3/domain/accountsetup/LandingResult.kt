/*
 * Models the possible outcomes of the account-setup landing step as a closed set, so a `when` over
 * LandingResult covers every case without an else branch.
 */
package com.brivirix.hd3.domain.accountsetup

import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.restriction.AppConfigId
import com.brivirix.hd3.domain.restriction.NxCompliance

sealed interface LandingResult {
    /**
     * Only masterSetup, emailAddress and serverType are required; the URLs, host auth records and
     * compliance default to null, isUseAutoConfig to false, appConfigIds to empty.
     */
    data class Success(
        val masterSetup: Boolean,
        val emailAddress: String,
        val serverType: Int,
        val authorityUrl: String? = null,
        val serverUrl: String? = null,
        val isUseAutoConfig: Boolean = false,
        val recvHostAuth: HostAuthEntity? = null,
        val sentHostAuth: HostAuthEntity? = null,
        val compliance: NxCompliance? = null,
        val appConfigIds: List<AppConfigId> = emptyList(),
    ) : LandingResult

    data class SelectAppConfig(
        val appConfigIds: List<AppConfigId>,
        val status: LandingStatus? = null,
    ) : LandingResult

    data class Failed(
        val status: LandingStatus,
    ) : LandingResult

    data object UserSelectiveAuthentication: LandingResult
}

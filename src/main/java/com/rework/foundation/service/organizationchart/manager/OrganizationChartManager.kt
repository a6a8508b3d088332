/*
 * Incremental directory sync: syncItems is called with the last OrganizationChartSyncKey, or with
 * null for a full sync, and returns a status with an optional response. Apart from that, userState
 * looks up the states for a list of user codes, and downloadProfile fetches one profile by user
 * id.
 */
package com.rework.foundation.service.organizationchart.manager

import com.rework.foundation.model.organizationchart.OrganizationChartSyncKey
import com.rework.foundation.model.organizationchart.OrganizationProfile
import com.rework.foundation.model.organizationchart.OrganizationSyncResponse
import com.rework.foundation.model.organizationchart.OrganizationSyncStatus
import com.rework.foundation.model.organizationchart.OrganizationUserState

/**
 * Client of the organisation chart (directory) service. Its HTTP client comes with the service's
 * replacement server.
 */
interface OrganizationChartManager {
    /** A null [syncKey] asks for everything; the response is null when nothing came back. */
    suspend fun syncItems(syncKey: OrganizationChartSyncKey?): Pair<OrganizationSyncStatus, OrganizationSyncResponse?>

    /**
     * One state for each of the codes, looked up in a single call.
     */
    suspend fun userState(codes: List<String>): List<OrganizationUserState>

    suspend fun downloadProfile(userId: String): OrganizationProfile
}

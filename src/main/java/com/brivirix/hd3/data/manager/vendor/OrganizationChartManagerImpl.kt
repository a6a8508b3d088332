/*
 * Fetches the organisation chart through [VendorApi]: a sync call that returns departments, users,
 * members without a department and the next sync key; a batch lookup of users' states by code; and
 * a single profile download. Every call blocks on the shared HTTP client and throws
 * VendorResponseException on a non-2xx reply. The one exception is a 304 on sync, which becomes
 * NotModified.
 */
package com.brivirix.hd3.data.manager.vendor

import android.net.Uri
import com.rework.foundation.model.organizationchart.OrganizationChartSyncKey
import com.rework.foundation.model.organizationchart.OrganizationDepartment
import com.rework.foundation.model.organizationchart.OrganizationProfile
import com.rework.foundation.model.organizationchart.OrganizationSyncResponse
import com.rework.foundation.model.organizationchart.OrganizationSyncStatus
import com.rework.foundation.model.organizationchart.OrganizationUser
import com.rework.foundation.model.organizationchart.OrganizationUserState
import com.rework.foundation.service.organizationchart.manager.OrganizationChartManager
import kotlinx.serialization.json.Json
import org.json.JSONArray

/** The organisation chart service's client, signed in as the workspace user. */
internal class OrganizationChartManagerImpl(private val api: VendorApi) : OrganizationChartManager {

    override suspend fun syncItems(syncKey: OrganizationChartSyncKey?): Pair<OrganizationSyncStatus, OrganizationSyncResponse?> {
        val reply = try {
            // With no key the path is plain "sync", so the server is asked for the whole chart. A
            // key is URL-encoded into the query, so a key "a b" goes as "sync?key=a%20b".
            api.getObject("sync" + (syncKey?.let { "?key=" + Uri.encode(it.value) } ?: ""))
        } catch (e: VendorResponseException) {
            // A 304 means nothing changed since the key, so the caller gets NotModified with no
            // response and keeps what it has. Every other status propagates.
            if (e.status == 304) return OrganizationSyncStatus.NotModified to null
            throw e
        }
        val departments = reply.getJSONArray("departments").mapObjects { json.decodeFromString<OrganizationDepartment>(it.toString()) }
        val users = reply.getJSONArray("users").mapObjects { json.decodeFromString<OrganizationUser>(it.toString()) }
        // A missing or null syncKey gives a null key in the response.
        val syncKeyValue = reply.stringOrNull("syncKey")?.let(::OrganizationChartSyncKey)
        return OrganizationSyncStatus.Success to OrganizationSyncResponse(departments, users, reply.getJSONArray("unspecifiedMembers").strings(), syncKeyValue)
    }

    /**
     * The codes go as one JSON array. The reply array is read entry by entry, and a missing state
     * or message becomes null while a missing code throws.
     */
    override suspend fun userState(codes: List<String>): List<OrganizationUserState> =
        JSONArray(api.post("states", JSONArray(codes))).mapObjects { OrganizationUserState(it.getString("code"), it.stringOrNull("state"), it.stringOrNull("message")) }

    override suspend fun downloadProfile(userId: String): OrganizationProfile = OrganizationProfile(api.getObject("profiles/" + Uri.encode(userId)).getString("data"))

    private companion object {
        // ignoreUnknownKeys lets server fields that the models lack be skipped instead of failing
        // the decode. explicitNulls = false makes absent nullable fields decode as null.
        val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
    }
}

/*
 * Maps each CustomerContactManager call to a request on the shared contacts service through
 * VendorApi. Replies are decoded with a lenient kotlinx Json. Every call except restoreDeletedUser
 * goes through service(), which turns a VendorResponseException into a ServiceErrorException.
 * Change histories are cached per user id in memory, and any save of that user drops the cached
 * history.
 */
package com.brivirix.hd3.data.manager.vendor

import android.net.Uri
import android.util.Base64
import com.rework.foundation.exception.ServiceError
import com.rework.foundation.exception.ServiceErrorException
import com.rework.foundation.model.browse.BrowseQueryParams
import com.rework.foundation.model.browse.BrowseResult
import com.rework.foundation.model.customercontact.CustomerContactHistory
import com.rework.foundation.model.customercontact.CustomerContactListUser
import com.rework.foundation.model.customercontact.CustomerContactSimpleUser
import com.rework.foundation.model.customercontact.CustomerContactUploadPhoto
import com.rework.foundation.model.customercontact.CustomerContactUser
import com.rework.foundation.model.customercontact.CustomerRestoreResult
import com.rework.foundation.service.pubcontact.manager.CustomerContactManager
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.json.JSONObject

/** The shared contacts service's client, signed in as the workspace user. */
internal class CustomerContactManagerImpl(private val api: VendorApi) : CustomerContactManager {

    /**
     * Filled by getHistory and cleared per user by save. Entries live as long as this instance.
     */
    private val histories = mutableMapOf<Long, List<CustomerContactHistory>>()

    /** Runs a call, a refusal as ServiceErrorException (CustomerContactCanNotFound for an unknown contact). */
    private inline fun <T> service(call: () -> T): T = try {
        call()
    } catch (e: VendorResponseException) {
        throw ServiceErrorException(if (e.status == 404) ServiceError.CustomerContactCanNotFound else ServiceError.Unknown, e.message, e)
    }

    /**
     * One page from offset and limit. For example, nextPosition 40 and limit 20 give
     * "users?offset=40&limit=20", and extra is appended after that. The reply holds "items",
     * "hasNext" and "recentCount".
     */
    private fun page(path: String, query: BrowseQueryParams, extra: String = ""): BrowseResult<CustomerContactListUser> = service {
        val reply = api.getObject("$path?offset=${query.range.nextPosition}&limit=${query.limit}$extra")
        BrowseResult(json.decodeFromString(LIST_USERS, reply.getJSONArray("items").toString()), reply.getBoolean("hasNext"), reply.getInt("recentCount"))
    }

    override suspend fun browseUsers(query: BrowseQueryParams) = page("users", query)

    override suspend fun browseFavoritesUsers(query: BrowseQueryParams) = page("favorites", query)

    override suspend fun browseTrashUsers(query: BrowseQueryParams) = page("trash", query)

    override suspend fun browseUsersByCategory(query: BrowseQueryParams, categoryId: Long) = page("categories/$categoryId/users", query)

    /**
     * Searches by argumentQuery. When that is empty, the sort key is used, or an empty q when
     * neither is set.
     */
    override suspend fun findUsers(query: BrowseQueryParams) =
        page("search", query, "&q=" + Uri.encode(query.argumentQuery.ifEmpty { query.querySortKey.orEmpty() }))

    /**
     * A user record can hold several addresses. Only those equal to the searched one, ignoring
     * case, become results, each with the user's person and photo.
     */
    override suspend fun findUsersByEmail(email: String): List<CustomerContactSimpleUser> = getUserByEmail(email).flatMap { user ->
        user.emails.orEmpty().filter { it.email.equals(email, true) }.map { CustomerContactSimpleUser(it.email!!, user.person, user.photo) }
    }

    /**
     * The user is encoded with kotlinx and re-wrapped as an org.json object so it can sit inside
     * the request body.
     */
    override suspend fun findDuplicateUsers(user: CustomerContactUser): List<CustomerContactListUser> = service {
        json.decodeFromString(LIST_USERS, api.post("duplicates", JSONObject().put("user", JSONObject(json.encodeToString(CustomerContactUser.serializer(), user)))))
    }

    override suspend fun getUser(userId: Long): CustomerContactUser = service { user(api.get("users/$userId")) }

    override suspend fun getUserByEmail(email: String): List<CustomerContactUser> = service {
        json.decodeFromString(ListSerializer(CustomerContactUser.serializer()), api.get("emails/" + Uri.encode(email)))
    }

    override suspend fun getDeletedUser(userId: Long): CustomerContactUser = service { user(api.get("trash/$userId")) }

    /**
     * With withCache, a cached history is returned without a request. Every fetched history
     * replaces the cache entry.
     */
    override suspend fun getHistory(userId: Long, withCache: Boolean): List<CustomerContactHistory> {
        if (withCache) histories[userId]?.let { return it }
        return service { json.decodeFromString(ListSerializer(CustomerContactHistory.serializer()), api.get("users/$userId/history")) }
            .also { histories[userId] = it }
    }

    override suspend fun createUser(user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Long =
        service { api.postObject("users", body(user, photo)).getLong("id") }

    /**
     * mode picks update, replace or merge on the server. The cached history is dropped only after
     * the PUT succeeded.
     */
    private fun save(userId: Long, mode: String, user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Boolean = service {
        api.put("users/$userId?mode=$mode", body(user, photo))
        histories.remove(userId)
        true
    }

    override suspend fun updateUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?) = save(userId, "update", user, photo)

    override suspend fun replaceUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?) = save(userId, "replace", user, photo)

    override suspend fun mergeUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?) = save(userId, "merge", user, photo)

    override suspend fun updateFavorites(userId: Long, favorite: Boolean): Boolean = service {
        api.put("users/$userId/favorite", JSONObject().put("favorite", favorite))
        true
    }

    override suspend fun deleteUser(userId: Long): Boolean = service {
        api.delete("users/$userId")
        true
    }

    /**
     * Not wrapped in service: a 404 becomes NotFound, any other refusal becomes Failed, and
     * nothing is thrown for a refusal.
     */
    override suspend fun restoreDeletedUser(userId: Long): CustomerRestoreResult = try {
        api.post("trash/$userId/restore")
        CustomerRestoreResult.Restored
    } catch (e: VendorResponseException) {
        if (e.status == 404) CustomerRestoreResult.NotFound else CustomerRestoreResult.Failed
    }

    override suspend fun permanentDeletedUser(userId: Long): Boolean = service {
        api.delete("trash/$userId")
        true
    }

    override suspend fun emptyTrash(): Boolean = service {
        api.delete("trash")
        true
    }

    private fun user(text: String) = json.decodeFromString(CustomerContactUser.serializer(), text)

    /**
     * The photo's bytes are Base64 without line breaks. A null photo leaves the "photo" key out,
     * because org.json removes keys put with null.
     */
    private fun body(user: CustomerContactUser, photo: CustomerContactUploadPhoto?) = JSONObject()
        .put("user", JSONObject(json.encodeToString(CustomerContactUser.serializer(), user)))
        .put("photo", photo?.let {
            JSONObject().put("mimeType", it.photoMimeType).put("deleted", it.deleted)
                .put("data", it.photoAttach?.let { bytes -> Base64.encodeToString(bytes, Base64.NO_WRAP) })
        })

    private companion object {
        // Unknown reply fields are ignored, and null properties are not written when encoding.
        val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
        val LIST_USERS = ListSerializer(CustomerContactListUser.serializer())
    }
}

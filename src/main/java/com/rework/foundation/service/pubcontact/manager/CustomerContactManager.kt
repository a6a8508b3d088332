/*
 * The browse* calls and findUsers page through contacts with BrowseQueryParams and return a
 * BrowseResult, each limited to all contacts, favourites, the trash or one category. Contacts are
 * addressed by a Long id: createUser returns it, and the update, replace, merge, favourite and
 * delete calls take it. Trashed contacts are reached through browseTrashUsers and getDeletedUser,
 * and restoreDeletedUser, permanentDeletedUser and emptyTrash act on them.
 */
package com.rework.foundation.service.pubcontact.manager

import com.rework.foundation.model.browse.BrowseQueryParams
import com.rework.foundation.model.browse.BrowseResult
import com.rework.foundation.model.customercontact.CustomerContactHistory
import com.rework.foundation.model.customercontact.CustomerContactListUser
import com.rework.foundation.model.customercontact.CustomerContactSimpleUser
import com.rework.foundation.model.customercontact.CustomerContactUploadPhoto
import com.rework.foundation.model.customercontact.CustomerContactUser
import com.rework.foundation.model.customercontact.CustomerRestoreResult

/**
 * Client of the shared (customer) contacts service. A refused request throws
 * ServiceErrorException. Its HTTP client comes with the service's replacement server.
 */
interface CustomerContactManager {
    suspend fun browseUsers(query: BrowseQueryParams): BrowseResult<CustomerContactListUser>

    suspend fun browseFavoritesUsers(query: BrowseQueryParams): BrowseResult<CustomerContactListUser>

    suspend fun browseTrashUsers(query: BrowseQueryParams): BrowseResult<CustomerContactListUser>

    /**
     * Like browseUsers, but also limited to categoryId.
     */
    suspend fun browseUsersByCategory(query: BrowseQueryParams, categoryId: Long): BrowseResult<CustomerContactListUser>

    suspend fun findUsers(query: BrowseQueryParams): BrowseResult<CustomerContactListUser>

    /**
     * A lookup by address gives lightweight CustomerContactSimpleUser entries, possibly several of
     * them.
     */
    suspend fun findUsersByEmail(email: String): List<CustomerContactSimpleUser>

    /**
     * Takes a whole contact rather than an id, so it can be called for a contact that has not been
     * created yet.
     */
    suspend fun findDuplicateUsers(user: CustomerContactUser): List<CustomerContactListUser>

    suspend fun getUser(userId: Long): CustomerContactUser

    suspend fun getUserByEmail(email: String): List<CustomerContactUser>

    suspend fun getDeletedUser(userId: Long): CustomerContactUser

    /**
     * withCache lets the caller choose whether a cached history may answer.
     */
    suspend fun getHistory(userId: Long, withCache: Boolean): List<CustomerContactHistory>

    /** Returns the new contact's id. */
    suspend fun createUser(user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Long

    /**
     * updateUser, replaceUser and mergeUser share one signature, and the photo is optional in each
     * of them.
     */
    suspend fun updateUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Boolean

    suspend fun replaceUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Boolean

    suspend fun mergeUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Boolean

    suspend fun updateFavorites(userId: Long, favorite: Boolean): Boolean

    suspend fun deleteUser(userId: Long): Boolean

    /**
     * Returns a CustomerRestoreResult, not a Boolean, unlike the other trash calls.
     */
    suspend fun restoreDeletedUser(userId: Long): CustomerRestoreResult

    suspend fun permanentDeletedUser(userId: Long): Boolean

    suspend fun emptyTrash(): Boolean
}

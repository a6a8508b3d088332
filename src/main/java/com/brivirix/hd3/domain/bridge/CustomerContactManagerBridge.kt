/*
 * Adapts a remote customer-contact manager for the domain layer. Lookups turn each returned
 * contact into a ContactEntity through the contacts repository, then fill in its display name and
 * sort key. Writes go to the manager first, and only on a success result do they evict or update
 * the matching entries in the list caches reached through nfalManager. Error handling differs by
 * method: lookups and most updates log and return null, false, FailedUnknown, -1 or an empty list.
 * Delete, restore and empty-trash calls rethrow service errors, except that a not-found error on
 * either delete counts as success.
 */
package com.brivirix.hd3.domain.bridge

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.extension.fromCustomerContact
import com.brivirix.hd3.domain.extension.toPublic
import com.brivirix.hd3.domain.extension.toCustomerContact
import com.brivirix.hd3.domain.manager.ContactNameSplitter
import com.brivirix.hd3.domain.manager.NFALManager
import com.brivirix.hd3.domain.model.contact.CustomerContactStatus
import com.brivirix.hd3.domain.model.contact.CustomerContacts
import com.brivirix.hd3.domain.repository.CategoryRepository
import com.brivirix.hd3.domain.repository.ContactsRepository
import com.rework.foundation.exception.ServiceError
import com.rework.foundation.exception.ServiceErrorException
import com.rework.foundation.model.browse.BrowseQueryParams
import com.rework.foundation.model.browse.BrowserMode
import com.rework.foundation.model.customercontact.CustomerContactDuplicateAction
import com.rework.foundation.model.customercontact.CustomerContactListUser
import com.rework.foundation.model.customercontact.CustomerContactNote
import com.rework.foundation.model.customercontact.CustomerContactNoteAction
import com.rework.foundation.model.customercontact.CustomerContactSimpleUser
import com.rework.foundation.model.customercontact.CustomerContactUploadPhoto
import com.rework.foundation.model.customercontact.CustomerRestoreResult
import com.rework.foundation.service.pubcontact.manager.CustomerContactManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CustomerContactManagerBridge(
    internal val manager: CustomerContactManager,
    private val contactRepository: ContactsRepository,
    private val categoryRepository: CategoryRepository,
    private val contactNameSplitter: ContactNameSplitter,
    private val nfalManager: NFALManager
) {
    suspend fun getUserByEmail(email: String): ContactEntity? {
        // An empty email returns null without calling the manager.
        if (email.isEmpty()) {
            return null
        }
        return try {
            // Only the first matching contact is used, and the name splitter runs only after
            // conversion, so the display name and sort key are filled before the entity is
            // returned.
            val contact = manager.getUserByEmail(email).firstOrNull()?.let {
                contactRepository.fromCustomerContact(it)
            }?.also {
                contactNameSplitter.setDisplayNameAndSortKey(it)
            }
            contact
        } catch (e: Exception) {
            e.printStackTrace()
            LogTimber.wtf(e)
            null
        }
    }

    suspend fun getDeletedUser(userId: Long): ContactEntity? {
        // Any exception from the fetch, the conversion or the name setup is logged and turned into
        // null, so callers cannot tell a missing user from a failed call.
        return try {
            val contact = manager.getDeletedUser(userId).let {
                contactRepository.fromCustomerContact(it)
            }.also {
                contactNameSplitter.setDisplayNameAndSortKey(it)
            }
            contact
        } catch (e: Exception) {
            e.printStackTrace()
            LogTimber.wtf(e)
            null
        }
    }

    suspend fun getUser(userId: Long): ContactEntity? {
        return try {
            val contact = manager.getUser(userId).let {
                contactRepository.fromCustomerContact(it)
            }.also {
                contactNameSplitter.setDisplayNameAndSortKey(it)
            }
            contact
        } catch (e: Exception) {
            e.printStackTrace()
            LogTimber.wtf(e)
            null
        }
    }

    suspend fun restoreDeletedUser(userId: Long): Boolean {
        // A ServiceErrorException is logged and rethrown, and other exceptions pass through
        // unlogged.
        val result = try {
            manager.restoreDeletedUser(userId)
        } catch (e: ServiceErrorException) {
            LogTimber.e("Failed to delete user (id:$userId)")
            throw e
        }

        // Only a Restored result evicts the user from the trash cache; any other result returns
        // false and leaves the cache as it was.
        if (result == CustomerRestoreResult.Restored) {
            removeDeletedUserInCache(userId)
            return true
        }

        return false
    }

    suspend fun permanentDeletedUser(userId: Long): Boolean {
        val result = try {
            manager.permanentDeletedUser(userId)
        } catch (e: ServiceErrorException) {
            // A not-found error is treated as a success, so the cache entries are still removed
            // for a contact that no longer exists on the server.
            if (e.error != ServiceError.CustomerContactCanNotFound) {
                LogTimber.e("Failed to delete user (id:$userId)")
                throw e
            } else {
                // ignore not found error.
                true
            }
        }

        if (result) {
            // A permanent delete evicts the user from the active list caches and from the trash
            // cache.
            removeUserInCache(userId)
            removeDeletedUserInCache(userId)
        }

        return result
    }

    suspend fun deleteUser(userId: Long): Boolean {
        val result = try {
            manager.deleteUser(userId)
        } catch (e: ServiceErrorException) {
            // As in permanentDeletedUser, a not-found error becomes true so that the local caches
            // still drop the user.
            if (e.error != ServiceError.CustomerContactCanNotFound) {
                LogTimber.e("Failed to delete user (id:$userId)")
                throw e
            } else {
                // ignore not found error.
                true
            }
        }
        if (result) {
            // Only the active list caches are evicted here; the trash cache is not touched.
            removeUserInCache(userId)
        }
        return result
    }

    suspend fun emptyTrash(): Boolean {
        val result = try {
            manager.emptyTrash()
        } catch (e: ServiceErrorException) {
            LogTimber.e("Failed to empty trash")
            throw e
        }

        if (result) {
            // The whole trash cache is cleared only when the server reports success.
            nfalManager.getCustomerContactTrashRepository().clear()
        }

        return result
    }

    /**
     * Removes the id from the search, browser, favorite-browser and label caches, one after
     * another.
     */
    private suspend fun removeUserInCache(userId: Long) {
        nfalManager.getCustomerContactSearchRepository().removeItem(userId)
        nfalManager.getCustomerContactBrowserRepository().removeItem(userId)
        nfalManager.getCustomerContactFavoriteBrowserRepository().removeItem(userId)
        nfalManager.getCustomerContactLabelRepository().removeItem(userId)
    }

    private suspend fun removeDeletedUserInCache(userId: Long) {
        nfalManager.getCustomerContactTrashRepository().removeItem(userId)
    }

    suspend fun updateFavorite(contact: ContactEntity, favorites: Boolean): Boolean {
        // A null serverId throws outside the try block, so it reaches the caller instead of
        // becoming false.
        val serverId: Long = contact.serverId?.toLong() ?: throw NPDebug.shouldNotBeHere()
        return try {
            val result = manager.updateFavorites(serverId, favorites)
            if (result) {
                // The favorite cache is updated only after the server accepts the change; an
                // exception returns false and leaves the cache unchanged.
                nfalManager.getCustomerContactFavoriteBrowserRepository().updateFavorite(
                    serverId,
                    favorites
                )
            }
            result
        } catch (e: Exception) {
            LogTimber.e("Failed to update favorite (id:$serverId)")
            e.printStackTrace()
            false
        }
    }

    suspend fun updatePhoto(
        contact: ContactEntity,
        pictureBytes: ByteArray
    ): Boolean {
        val serverId: Long = contact.serverId?.toLong() ?: throw NPDebug.shouldNotBeHere()
        // Passes null for the notes, so this call sends only the contact fields and the new
        // picture.
        val customerContact = contact.toCustomerContact(null)
        // The bytes are labelled image/jpg whatever their actual format.
        val photo = CustomerContactUploadPhoto("image/jpg", pictureBytes, false)
        return try {
            manager.updateUser(serverId, customerContact, photo)
        } catch (e: Exception) {
            LogTimber.e("Failed to update user (id:$serverId)")
            e.printStackTrace()
            false
        }
    }

    suspend fun updateUser(
        serverId: String,
        contact: ContactEntity,
        deletedNoteIds: List<String>, // server id list
        photoDeleted: Boolean,
        updateType: CustomerContactDuplicateAction
    ): CustomerContactStatus = withContext(Dispatchers.IO) {
        // The notes list holds the dirty notes first, then one Delete entry per removed server id.
        // For example, a dirty note with no serverId, a dirty note with serverId "7", a clean note
        // and deletedNoteIds ["9"] produce [Add, Update, Delete id 9], and the clean note is left
        // out.
        val notes = mutableListOf<CustomerContactNote>()

        val dirtyNotes = contact.notes
            .filter { it.dirtyFlags }
            .map {
                // A null or blank serverId means the server has never seen the note, so it is sent
                // as Add rather than Update.
                if (it.serverId.isNullOrBlank()) {
                    it.toPublic(CustomerContactNoteAction.Add)
                } else {
                    it.toPublic(CustomerContactNoteAction.Update)
                }
            }

        notes.addAll(dirtyNotes)

        // Each id goes through toLong() before the try block, so a non-numeric id throws to the
        // caller instead of producing FailedUnknown. The same holds for serverId on the uid line.
        val deletedNotes = deletedNoteIds.map {
            CustomerContactNote(
                id = it.toLong(),
                action = CustomerContactNoteAction.Delete.actionName
            )
        }

        notes.addAll(deletedNotes)

        val customerContact = contact.toCustomerContact(notes)
        val uid = serverId.toLong()
        // There are three cases. If photoDeleted is set and there are no new bytes, a deletion
        // marker with null mime type and attachment is sent. If there are new bytes, they are
        // uploaded as image/jpg even when photoDeleted is set. Otherwise the photo is null.
        val photo = if (photoDeleted && contact.pictureBytes == null) {
            CustomerContactUploadPhoto(
                photoMimeType = null,
                photoAttach = null,
                deleted = true
            )
        } else {
            contact.pictureBytes?.let {
                CustomerContactUploadPhoto(
                    "image/jpg",
                    it,
                    false
                )
            }
        }

        try {
            // The duplicate action picks which manager call is made: Update, Replace or Merge. Any
            // other value throws NPDebug.shouldNotBeHere().
            val result = when (updateType) {
                CustomerContactDuplicateAction.Update -> {
                    manager.updateUser(uid, customerContact, photo)
                }

                CustomerContactDuplicateAction.Replace -> {
                    manager.replaceUser(uid, customerContact, photo)
                }

                CustomerContactDuplicateAction.Merge -> {
                    manager.mergeUser(uid, customerContact, photo)
                }

                else -> throw NPDebug.shouldNotBeHere()
            }

            // A false result from the manager and a caught exception both map to FailedUnknown;
            // Success is the only other status this method returns.
            if (result) CustomerContactStatus.Success else CustomerContactStatus.FailedUnknown
        } catch (e: Exception) {
            LogTimber.e("Failed to update user (id:$uid)")
            e.printStackTrace()
            CustomerContactStatus.FailedUnknown
        }
    }

    suspend fun findDuplicateUser(contact: ContactEntity): List<CustomerContactListUser> {
        // Every note is sent as Add because the check treats the contact as new. There is no try
        // here, so manager errors reach the caller.
        val notes = contact.notes.map { it.toPublic(CustomerContactNoteAction.Add) }
        val customerContact = contact.toCustomerContact(notes)
        return manager.findDuplicateUsers(customerContact)
    }

    suspend fun createUser(contact: ContactEntity): Long = withContext(Dispatchers.IO) {
        // Note conversion runs before the try block, so only errors from building the photo and
        // from the create call become -1.
        val notes = contact.notes.map { it.toPublic(CustomerContactNoteAction.Add) }
        val customerContact = contact.toCustomerContact(notes)

        try {
            val photo = contact.pictureBytes?.let {
                // New contacts upload their picture as image/png, unlike the image/jpg used by the
                // update paths.
                CustomerContactUploadPhoto("image/png", it, false)
            }

            manager.createUser(customerContact, photo)
        } catch (e: Exception) {
            e.printStackTrace()
            LogTimber.e("Failed to create user")
            -1
        }
    }

    suspend fun findUsers(
        query: String,
        limit: Int = 10
    ): List<CustomerContactListUser> {

        // The limit counts bytes, not characters. String.toByteArray() uses UTF-8, so "ab" (2
        // bytes) is rejected without a server call, while "abc" or a single three-byte character
        // passes.
        if (query.toByteArray().size < 3) {
            LogTimber.v("limited query size 3 bytes")
            return emptyList()
        }

        return try {
            manager.findUsers(
                query = BrowseQueryParams(
                    BrowserMode.Query,
                    querySortKey = query,
                    limit = limit
                )
            ).items
        } catch (e: Exception) {
            e.printStackTrace()
            LogTimber.wtf(e)
            // On an exception, null reaches the elvis operator, so the caller gets an empty list
            // rather than an error.
            null
        } ?: emptyList()
    }

    suspend fun findUsersByEmail(email: String): CustomerContactSimpleUser? {
        if (email.isEmpty()) {
            return null
        }
        // No try here, so manager errors reach the caller.
        val list = manager.findUsersByEmail(email)
        // Returns the first user with a non-blank photo URL. If no user in the list has one, the
        // result is null even when the list is not empty.
        val found = list.firstOrNull {
            if (it.photo?.url?.isNotBlank() == true) {
                return@firstOrNull true
            }
            false
        }
        return found
    }

    suspend fun getHistory(serverId: Long): List<CustomerContacts.History> {
        // The fetch sits outside the try block, so its errors propagate directly; withCache = true
        // lets the manager answer from its cache.
        val histories = manager.getHistory(serverId, withCache = true)
        return try {
            histories.map {
                // HistoryAction.of maps the raw targetAction value, and every other field is
                // copied across in order.
                CustomerContacts.History(
                    it.id,
                    it.targetId,
                    it.targetType,
                    it.providerEmail,
                    it.providerDisplayName,
                    CustomerContacts.HistoryAction.of(it.targetAction),
                    it.contentDiff,
                    it.createdAt
                )
            }
        } catch (e: java.util.concurrent.CancellationException) {
            // Coroutine was cancelled
            println("Coroutine was cancelled: ${e.message}")
            // A CancellationException thrown while mapping results in an empty list rather than
            // propagating.
            emptyList()
        } catch (e: Exception) {
            // Any other exception is printed and then rethrown to the caller.
            e.printStackTrace()
            throw e
        }
    }
}

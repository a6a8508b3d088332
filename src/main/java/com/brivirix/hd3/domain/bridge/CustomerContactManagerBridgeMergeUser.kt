/*
 * Merges a contact's data into the user with the given id through the bridge's manager, returning
 * the manager's result, or false after logging any exception.
 */
package com.brivirix.hd3.domain.bridge

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.extension.toCustomerContact
import com.brivirix.hd3.domain.extension.toPublic
import com.rework.foundation.model.customercontact.CustomerContactNoteAction
import com.rework.foundation.model.customercontact.CustomerContactUploadPhoto

suspend fun CustomerContactManagerBridge.mergeUser(contact: ContactEntity, userId: Long): Boolean {
    // This conversion runs outside the try, so a failure here reaches the caller instead of
    // returning false; every note is tagged with the Add action.
    val user = contact.toCustomerContact(contact.notes.map { it.toPublic(CustomerContactNoteAction.Add) })
    return try {
        val photo =contact.pictureBytes?.let { bytes ->
            CustomerContactUploadPhoto("image/png", bytes, false)
        }
        manager.mergeUser(userId, user, photo)
    } catch (e: Exception) {
        e.printStackTrace()
        LogTimber.e("Failed to merge user (id:$userId)")
        false
    }
}

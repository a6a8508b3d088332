/*
 * Creates customer contacts through the manager from nFALManager and checks search and the
 * delete-and-restore cycle. The main dispatcher is set in init, before any test body runs, and
 * reset in the @After method before vendor is closed.
 */
package com.brivirix.hd3.domain.repository

import com.rework.foundation.exception.ServiceError
import com.rework.foundation.exception.ServiceErrorException
import com.rework.foundation.model.customercontact.CustomerContactEmail
import com.rework.foundation.model.customercontact.CustomerRestoreResult
import com.rework.foundation.model.customercontact.CustomerContactOrganization
import com.rework.foundation.model.customercontact.CustomerContactPerson
import com.rework.foundation.model.customercontact.CustomerContactUser
import com.rework.replacement.VendorReplacement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CustomerContactJobsTest {
    private val vendor = VendorReplacement()
    private val nfal = vendor.factory.nFALManager

    init {
        // The browsers keep their lists on the UI thread; a single thread stands in for it here.
        Dispatchers.setMain(Dispatchers.Default.limitedParallelism(1))
    }

    @After
    fun stop() {
        // Resets the main dispatcher first, so later tests do not inherit the single-thread
        // dispatcher set in init.
        Dispatchers.resetMain()
        vendor.close()
    }

    @Test
    fun aCustomerContactIsFoundBySearch() = runBlocking {
        val manager = nfal.createCustomerContactManager()
        manager.createUser(CustomerContactUser(person = CustomerContactPerson("Dana", "Moss"), organization = CustomerContactOrganization(company = "Acme"),
            emails = listOf(CustomerContactEmail("work", "dana@acme.example"))), null)
        manager.createUser(CustomerContactUser(person = CustomerContactPerson("Eli", "Stone")), null)
        val search = nfal.getCustomerContactSearchRepository()
        var failure: Exception? = null
        // Only the last callback is kept: it receives the search's exception, and a non-null value
        // fails the next assert.
        search.search("acme", {}, {}, { failure = it })
        assertEquals(null, failure)
        // The query matches the company name, so only the contact with that organization is
        // listed.
        assertEquals(listOf("Moss"), search.items.map { it.person?.lastName })
    }

    @Test
    fun aDeletedContactIsNotFoundUntilItIsRestored() = runBlocking {
        val manager = nfal.createCustomerContactManager()
        val id = manager.createUser(CustomerContactUser(person = CustomerContactPerson("Fay", "Wu")), null)
        manager.deleteUser(id)
        // getUser must throw for a deleted contact. If it returned normally, casting the null
        // exception would fail the test instead.
        val refused = runCatching { manager.getUser(id) }.exceptionOrNull() as ServiceErrorException
        assertEquals(ServiceError.CustomerContactCanNotFound, refused.error)
        assertEquals(CustomerRestoreResult.Restored, manager.restoreDeletedUser(id))
        assertEquals("Wu", manager.getUser(id).person?.lastName)
        // Once restored, the contact is no longer deleted, so a second restore reports NotFound.
        assertEquals(CustomerRestoreResult.NotFound, manager.restoreDeletedUser(id))
    }
}

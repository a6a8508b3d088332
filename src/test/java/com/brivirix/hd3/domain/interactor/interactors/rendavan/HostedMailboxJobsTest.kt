/*
 * Exercises the hosted-mailbox interactors against the in-process server held by
 * VendorReplacement. For each case it checks the interactor's own result and then what can be read
 * back, either through the matching Get interactor or from the workspace account in the account
 * repository. Every interactor is built from the one shared factory and run with executeSync
 * inside runBlocking. One vendor exists per test, and it is closed after every test.
 */
package com.brivirix.hd3.domain.interactor.interactors.rendavan

import com.brivirix.hd3.domain.interactor.interactors.serverrule.accesscontrollist.CreateAccessControlListInteractor
import com.brivirix.hd3.domain.interactor.interactors.serverrule.accesscontrollist.FindAccessControlListEmailInteractor
import com.brivirix.hd3.domain.interactor.interactors.serverrule.filter.CreateFilterRuleInteractor
import com.brivirix.hd3.domain.interactor.interactors.serverrule.filter.DeleteFilterRuleInteractor
import com.brivirix.hd3.domain.interactor.interactors.serverrule.filter.GetFilterRulesInteractor
import com.brivirix.hd3.domain.interactor.interactors.serverrule.filter.ReorderFilterRuleInteractor
import com.brivirix.hd3.domain.interactor.interactors.serverrule.forward.CreateForwardRuleInteractor
import com.brivirix.hd3.domain.interactor.interactors.serverrule.forward.DeleteForwardRuleInteractor
import com.brivirix.hd3.domain.interactor.interactors.serverrule.forward.GetForwardRulesInteractor
import com.brivirix.hd3.domain.interactor.interactors.serverrule.forward.UpdateForwardRuleInteractor
import com.rework.foundation.model.mailbox.RendaVanAclData
import com.rework.foundation.model.mailbox.RendaVanAclType
import com.rework.foundation.model.mailbox.RendaVanFilterRuleData
import com.rework.foundation.model.mailbox.RendaVanForwardRuleData
import com.rework.replacement.VendorReplacement
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HostedMailboxJobsTest {
    /**
     * JUnit creates a new instance of the class for each test method, so every test gets its own
     * vendor, and nothing carries over between tests.
     */
    private val vendor = VendorReplacement()
    private val factory = vendor.factory

    /**
     * Runs after each test, whether it passed or failed, so the vendor is always closed.
     */
    @After
    fun stop() = vendor.close()

    @Test
    fun mailboxInfoAndQuotaAreReadAndStored() = runBlocking {
        // Seeds the server with known numbers for the account's own address: a 2,000,000-byte
        // quota with 750,000 bytes used.
        vendor.server.mailbox.setUsage(vendor.email, quotaBytes = 2_000_000, usedBytes = 750_000)
        assertTrue(RefreshMailboxInfoInteractor(factory).executeSync(Unit))
        // Reads the mailbox info back through an API manager built for the workspace account, to
        // confirm the refresh brought in the seeded values.
        val info = factory.nFALManager.createRendaVanApiManager(factory.accountRepository.workspaceAccount).mailboxInfo()
        // The three values are compared as one list, so a single assertion covers all of them; the
        // Long literals are required, because inside a list an Int 2000000 would not equal a Long.
        assertEquals(listOf(vendor.email, 2_000_000L, 750_000L), listOf(info.email, info.quotaBytes, info.usedBytes))
    }

    @Test
    fun anAliasIsCreatedListedUpdatedAndDeleted() = runBlocking {
        assertTrue(CreateAliasesInteractor(factory).executeSync(CreateAliasesInteractor.Param("Sales", "sales", true)))
        val created = GetAliasesInteractor(factory).executeSync(Unit).single()
        // Creating an alias on the server also adds a matching entry to the account's send-as
        // list.
        assertEquals("sales@workspace.example", factory.accountRepository.workspaceAccount.sendMailAsList.single().emailAddress)

        // Keeps the local part the same and changes only the display name and the enabled flag.
        assertTrue(UpdateAliasesInteractor(factory).executeSync(UpdateAliasesInteractor.Param(created.id, "Sales team", "sales", false)))
        assertEquals(listOf("Sales team" to false), GetAliasesInteractor(factory).executeSync(Unit).map { it.name to it.enabled })

        // The stored send-as entry follows the new display name, not just the server copy.
        assertEquals("Sales team", factory.accountRepository.workspaceAccount.sendMailAsList.single().name)
        assertTrue(DeleteAliasesInteractor(factory).executeSync(created.id))
        assertTrue(GetAliasesInteractor(factory).executeSync(Unit).isEmpty())
        // Deleting an alias removes it from the server list and from the account's send-as list.
        assertTrue(factory.accountRepository.workspaceAccount.sendMailAsList.isEmpty())
    }

    @Test
    fun aRenamedAliasReplacesItsStoredEntry() = runBlocking {
        assertTrue(CreateAliasesInteractor(factory).executeSync(CreateAliasesInteractor.Param("Sales", "sales", true)))
        val created = GetAliasesInteractor(factory).executeSync(Unit).single()
        // Changes the local part from "sales" to "team".
        assertTrue(UpdateAliasesInteractor(factory).executeSync(UpdateAliasesInteractor.Param(created.id, "Team", "team", true)))
        // Only one entry remains, so the old sales address is replaced rather than kept next to
        // the new one.
        assertEquals(listOf("team@workspace.example"), factory.accountRepository.workspaceAccount.sendMailAsList.map { it.emailAddress })
    }

    @Test
    fun anEmptyAliasNameIsRefusedAndNothingIsStored() = runBlocking {
        // An empty local part makes create return false.
        assertFalse(CreateAliasesInteractor(factory).executeSync(CreateAliasesInteractor.Param("Nobody", "", true)))
        // The refused alias is missing on both sides, the server list and the account list.
        assertTrue(GetAliasesInteractor(factory).executeSync(Unit).isEmpty())
        assertTrue(factory.accountRepository.workspaceAccount.sendMailAsList.isEmpty())
    }

    @Test
    fun filterRulesAreCreatedReorderedAndDeleted() = runBlocking {
        // Create returns a nullable rule, so !! makes the test fail at once if creation fails; the
        // returned id is what reorder and delete take.
        val first = CreateFilterRuleInteractor(factory).executeSync(RendaVanFilterRuleData("invoices", true, listOf("subject:invoice"), listOf("move:Billing")))!!
        val second = CreateFilterRuleInteractor(factory).executeSync(RendaVanFilterRuleData("news", true, listOf("from:news@x.example"), listOf("move:News")))!!
        // Reorder takes every rule id in the new order.
        assertTrue(ReorderFilterRuleInteractor(factory).executeSync(listOf(second.id, first.id)))
        // Order values come from the position in the list, counted from zero: second becomes 0 and
        // first becomes 1.
        assertEquals(listOf("news" to 0, "invoices" to 1), GetFilterRulesInteractor(factory).executeSync(Unit).map { it.data.name to it.order })
        // Passing only one of the two ids makes reorder return false.
        assertFalse("an order that leaves a rule out is refused", ReorderFilterRuleInteractor(factory).executeSync(listOf(first.id)))
        assertTrue(DeleteFilterRuleInteractor(factory).executeSync(first.id))
        assertEquals(listOf("news"), GetFilterRulesInteractor(factory).executeSync(Unit).map { it.data.name })
    }

    @Test
    fun aForwardRuleIsCreatedChangedAndDeleted() = runBlocking {
        val rule = CreateForwardRuleInteractor(factory).executeSync(RendaVanForwardRuleData(true, listOf("me@elsewhere.example"), true))!!
        assertNull("forwarding is set once", CreateForwardRuleInteractor(factory).executeSync(RendaVanForwardRuleData(true, listOf("b@x.example"), false)))
        // The update's return value is not checked; the Get below checks the change instead, since
        // the first argument, now false, comes back as enabled.
        UpdateForwardRuleInteractor(factory).executeSync(UpdateForwardRuleInteractor.Param(rule.id, RendaVanForwardRuleData(false, listOf("me@elsewhere.example"), true)))
        assertEquals(false, GetForwardRulesInteractor(factory).executeSync(Unit)?.data?.enabled)
        assertTrue(DeleteForwardRuleInteractor(factory).executeSync(rule.id))
        // Get returns null once no forward rule exists.
        assertNull(GetForwardRulesInteractor(factory).executeSync(Unit))
    }

    @Test
    fun anAccessControlEntryIsFoundByEmail() = runBlocking {
        CreateAccessControlListInteractor(factory).executeSync(RendaVanAclData(RendaVanAclType.Block, "spam@bad.example"))
        // The lookup uses an upper-case local part and still finds the entry, so matching ignores
        // case there.
        assertEquals(RendaVanAclType.Block, FindAccessControlListEmailInteractor(factory).executeSync("SPAM@bad.example")?.type)
        // An address with no entry gives null, not an empty result.
        assertNull(FindAccessControlListEmailInteractor(factory).executeSync("friend@good.example"))
    }
}

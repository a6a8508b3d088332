/*
 * Fills vendor.server.organization with departments and users, syncs them through
 * organizationChartController and reads the stored chart back through organizationRepository. A
 * sync reports Success when it stores a changed chart and NotModified when nothing changed. The
 * Browse list shows only expanded departments, so expandAll must run before members appear, and
 * that expansion survives a later sync.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.repository.OrganizationChartMode
import com.rework.foundation.model.organizationchart.OrganizationSyncStatus
import com.rework.foundation.model.organizationchart.OrganizationUserBridge
import com.rework.replacement.VendorReplacement
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrganizationChartJobsTest {
    private val vendor = VendorReplacement()
    private val factory = vendor.factory
    private val repository = factory.organizationRepository

    @After
    fun stop() = vendor.close()

    /**
     * Renders the flattened chart as names, indenting members by two spaces so the expected lists
     * show which rows are members.
     */
    private fun List<OrganizationUserBridge>.names() = map {
        when (it) {
            is OrganizationUserBridge.Department -> it.department.department.name
            is OrganizationUserBridge.Member -> "  " + it.user.displayName
        }
    }

    @Test
    fun theChartListsADepartmentsMembersOnceSynced() = runBlocking {
        with(vendor.server.organization) {
            addDepartment("hq", "Head office")
            addDepartment("sales", "Sales", parentServerId = "hq")
            addUser("u1", "Ann Lee", "ann@workspace.example", "sales", jobTitle = "Manager")
            addUser("u2", "Bo Kim", "bo@workspace.example", "sales")
            // This user has no department, so it never appears in the chart lists but is still
            // found by searchMember.
            addUser("u3", "Cy Park", "cy@workspace.example")
        }
        val controller = factory.organizationChartController
        assertEquals(OrganizationSyncStatus.Success, controller.syncItems())
        assertEquals(OrganizationSyncStatus.NotModified, controller.syncItems())

        assertEquals(listOf("Head office"), repository.organizationList(OrganizationChartMode.Browse)!!.names())
        repository.expandAll()
        assertEquals(listOf("Head office", "Sales", "  Ann Lee", "  Bo Kim"), repository.organizationList(OrganizationChartMode.Browse)!!.names())
        // A query keeps the departments on the path to each matching member and drops members that
        // do not match.
        assertEquals(listOf("Head office", "Sales", "  Bo Kim"), repository.organizationList(OrganizationChartMode.Query("bo"))!!.names())
        // Member lookup by email ignores case.
        assertEquals("Manager", repository.getOrganizationMember("ANN@workspace.example")!!.user.jobTitle)
        assertEquals(listOf("Cy Park"), repository.searchMember("park").map { it.displayName })
    }

    @Test
    fun aChangedChartReplacesTheStoredOneAndKeepsWhatIsExpanded() = runBlocking {
        vendor.server.organization.addDepartment("hq", "Head office")
        val controller = factory.organizationChartController
        controller.syncItems()
        // The expansion is made before the server changes, and the new member is listed after the
        // second sync without expanding again.
        repository.expandAll()
        vendor.server.organization.addUser("u9", "Dee Ray", "dee@workspace.example", "hq")
        assertEquals(OrganizationSyncStatus.Success, controller.syncItems())
        assertEquals(listOf("Head office", "  Dee Ray"), repository.organizationList(OrganizationChartMode.Browse)!!.names())
    }
}

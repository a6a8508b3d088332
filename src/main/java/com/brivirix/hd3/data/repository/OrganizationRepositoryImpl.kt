/*
 * Keeps the organisation chart in two tables and caches a parsed copy in memory that is loaded
 * once on first use. syncItems replaces all rows in one transaction. Every write, whether sync,
 * toggle, expand/collapse or clear, sets the cache to null so the next read loads again, and sync
 * and toggle also emit on organizationChange. organizationList walks the departments from the
 * roots to build the visible list of departments and members, and member lookups search the cached
 * users by their comma-joined addresses.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.RendaVanDb
import com.brivirix.hd3.domain.entity.OrganizationUserEntity
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.DataContactField
import com.brivirix.hd3.domain.repository.OrganizationChangeReason
import com.brivirix.hd3.domain.repository.OrganizationChartMode
import com.brivirix.hd3.domain.repository.OrganizationRepository
import com.brivirix.hd3.domain.repository.PreferenceRepository
import com.brivirix.hd3.domain.repository.WorkspaceRepository
import com.rework.foundation.model.organizationchart.OrganizationChartSyncKey
import com.rework.foundation.model.organizationchart.OrganizationDepartment
import com.rework.foundation.model.organizationchart.OrganizationDepartmentMember
import com.rework.foundation.model.organizationchart.OrganizationDepartmentWithMetaData
import com.rework.foundation.model.organizationchart.OrganizationForSignature
import com.rework.foundation.model.organizationchart.OrganizationUser
import com.rework.foundation.model.organizationchart.OrganizationUserBridge
import com.rework.foundation.model.organizationchart.OrganizationUserWithDepartment
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The synced organisation chart: kept in the OrganizationDepartment and OrganizationUser tables,
 * and read into memory, where the chart is built and searched.
 */
internal class OrganizationRepositoryImpl(
    private val db: RendaVanDb,
    private val preferences: PreferenceRepository,
    private val workspaceRepository: () -> WorkspaceRepository,
    private val accountKey: () -> Long,
) : OrganizationRepository {

    /**
     * The parsed tables: departments as stored, the server ids of expanded departments, and the
     * members keyed by user id.
     */
    private class Chart(val departments: List<OrganizationDepartment>, val expanded: Set<String>, val users: Map<String, OrganizationUserProxy>)

    @Volatile
    private var chart: Chart? = null

    /**
     * The extra buffer lets tryEmit succeed without suspending; once 16 values wait unread,
     * further emits are dropped.
     */
    private val change = MutableSharedFlow<OrganizationChangeReason>(extraBufferCapacity = 16)

    override val organizationChange: SharedFlow<OrganizationChangeReason> = change

    override var organizationSyncKey: OrganizationChartSyncKey?
        get() = preferences.organizationSyncKey?.let(::OrganizationChartSyncKey)
        set(value) {
            preferences.organizationSyncKey = value?.value
        }

    /**
     * Double-checked loading: the lock is taken only when the cache is empty, and the second check
     * keeps two threads from both loading it.
     */
    private fun chart(): Chart = chart ?: synchronized(this) {
        chart ?: run {
            val rows = db.organizationDepartmentQueries.selectAll().executeAsList()
            val departments = rows.map { OrganizationDepartment(it.serverId, it.parentServerId, it.name, it.description, it.position.toInt(),
                json.decodeFromString(MEMBERS, it.members)) }
            val users = db.organizationUserQueries.selectAll().executeAsList()
                .associate { it.userId to OrganizationUserProxy(it._id, json.decodeFromString(OrganizationUser.serializer(), it.data), it.emails) }
            // The expanded set is read from the stored flag, so the open state survives a reload.
            Chart(departments, rows.filter { it.expanded != 0L }.map { it.serverId }.toSet(), users)
        }.also { chart = it }
    }

    override fun initialize() {
        chart()
    }

    override suspend fun syncItems(departments: List<OrganizationDepartment>, members: List<OrganizationUser>, unspecifiedMembers: List<String>) {
        // Read before the rows are deleted, so a department that comes back with the same server
        // id keeps its expanded state.
        val expanded = chart().expanded
        db.organizationDepartmentQueries.transaction {
            db.organizationDepartmentQueries.deleteAll()
            db.organizationUserQueries.deleteAll()
            for (department in departments) {
                db.organizationDepartmentQueries.insert(department.serverId, department.parentServerId, department.name, department.description,
                    department.position.toLong(), if (department.serverId in expanded) 1 else 0, json.encodeToString(MEMBERS, department.members))
            }
            for (user in members) {
                // Addresses are lowercased and joined with commas; getMember splits them again on
                // commas.
                db.organizationUserQueries.insert(accountKey(), user.userId, user.displayName,
                    user.emails.joinToString(",") { it.address.lowercase() }, json.encodeToString(OrganizationUser.serializer(), user))
            }
        }
        // The new rows are only read once the cache is reset, and only then are listeners told.
        chart = null
        change.tryEmit(OrganizationChangeReason.None)
    }

    private fun metaData(department: OrganizationDepartment, chart: Chart): OrganizationDepartmentWithMetaData {
        // Walks from the department up through its parents until none is found, then reverses the
        // list. For C under B under A, this gives [C, B, A], reversed to the names A, B, C.
        val path = generateSequence(department) { child -> chart.departments.firstOrNull { it.serverId == child.parentServerId } }.toList().reversed()
        // Each step collects the children of the level before and stops at an empty level, so the
        // list holds the department and everything under it.
        val subtree = generateSequence(listOf(department)) { level -> chart.departments.filter { d -> level.any { it.serverId == d.parentServerId } }.ifEmpty { null } }
            .flatten().toList()
        return OrganizationDepartmentWithMetaData(department, path.map { it.name }, department.serverId in chart.expanded,
            chart.departments.any { it.parentServerId == department.serverId }, subtree.flatMap { it.members }.map { it.userId }.distinct().size)
    }

    override suspend fun organizationList(query: OrganizationChartMode): List<OrganizationUserBridge>? {
        val chart = chart()
        fun visit(department: OrganizationDepartment): List<OrganizationUserBridge> {
            val meta = metaData(department, chart)
            // The query's filter decides whether a department is opened; a closed one contributes
            // no members and no children.
            val open = query.filter(meta)
            val members = if (!open) emptyList() else department.members.mapNotNull { member ->
                chart.users[member.userId]?.takeIf { query.match(it, meta.fullName) }
                    ?.let { OrganizationUserBridge.Member(it.toUser(member), department.serverId) }
            }
            val children = if (!open) emptyList() else chart.departments.filter { it.parentServerId == department.serverId }.flatMap(::visit)
            // Outside a query, every visited department is shown. During a query, a department is
            // shown only when it matches, or when it holds a matching member or a shown child.
            val shown = !query.isQuery || query.match(meta) || members.isNotEmpty() || children.isNotEmpty()
            return if (shown) listOf(OrganizationUserBridge.Department(meta)) + members + children else emptyList()
        }
        // Roots are departments whose parent is not in the list, so a department with a missing
        // parent is listed as a root.
        return chart.departments.filter { root -> chart.departments.none { it.serverId == root.parentServerId } }.flatMap(::visit)
    }

    override suspend fun clearData() {
        db.organizationDepartmentQueries.deleteAll()
        db.organizationUserQueries.deleteAll()
        organizationSyncKey = null
        chart = null
    }

    override suspend fun toggle(department: OrganizationDepartmentWithMetaData) {
        // The flag is set from the expanded value passed in, not from the stored one.
        db.organizationDepartmentQueries.updateExpanded(if (department.expanded) 0 else 1, department.department.serverId)
        chart = null
        change.tryEmit(OrganizationChangeReason.Toggle)
    }

    override suspend fun expandAll() = setAllExpanded(1)

    override suspend fun collapseAll() = setAllExpanded(0)

    private fun setAllExpanded(expanded: Long) {
        db.organizationDepartmentQueries.updateAllExpanded(expanded)
        chart = null
        change.tryEmit(OrganizationChangeReason.Toggle)
    }

    override fun getMember(email: String): OrganizationUserEntity? =
        chart().users.values.firstOrNull { user -> user.rawEmails.orEmpty().split(',').any { it.equals(email, true) } }

    override fun getOrganizationMember(email: String): OrganizationUserWithDepartment? {
        val user = getMember(email) as OrganizationUserProxy? ?: return null
        // Every department that lists the user; the job details come from the first of them.
        val departments = chart().departments.filter { department -> department.members.any { it.userId == user.userId } }
        // first cannot fail here, because each department kept above contains this user.
        return OrganizationUserWithDepartment(user.toUser(departments.firstOrNull()?.members?.first { it.userId == user.userId }), departments)
    }

    override fun searchMember(filter: String): List<OrganizationUserEntity> = chart().users.values.filter { it.match(filter) }

    override val organizationUserForSignature: OrganizationForSignature
        get() {
            val workspace = workspaceRepository()
            // Without a primary email or a matching member, the workspace's display name is used
            // and the job title and department are null.
            val member = workspace.primaryEmail?.let(::getOrganizationMember)
            return OrganizationForSignature(member?.user?.displayName ?: workspace.userDisplayName, member?.user?.jobTitle,
                member?.departments?.firstOrNull()?.name, workspace.workspaceName)
        }

    private companion object {
        /**
         * ignoreUnknownKeys lets stored JSON with extra fields still decode; explicitNulls false
         * leaves null fields out when encoding.
         */
        val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
        val MEMBERS = ListSerializer(OrganizationDepartmentMember.serializer())
    }
}

/** A member of the OrganizationUser table: [rawId] its row, [user] its data, [rawEmails] its addresses joined by commas. */
internal class OrganizationUserProxy(override var rawId: Long, user: OrganizationUser, override var rawEmails: String?) : OrganizationUserEntity {
    override var accountKey = user.accountKey
    override var userId = user.userId
    /**
     * Each address becomes a contact email, labelled from its type.
     */
    override var emails = user.emails.map { ContactField.EmailAddress(label = DataContactField.EmailType.ofType(it.type), emailAddress = it.address) }
    override var name = ContactField.StructureName(firstName = user.firstName, lastName = user.lastName)
    override var displayName = user.displayName
    override var aliases = user.aliases
    override var imAddress = user.imAddress
    override var relations = user.relations
    override var addresses = user.addresses
    override var code = user.code
    override var photo = user.photo
    override var account = user.account
    override var jobPosition = user.jobPosition
    override var tels = user.tels
    override var mobiles = user.mobiles
    override var notes = user.notes
    override var websites = user.websites
    override var keywords = user.keywords
    override var employee = user.employee
    override var metaData = user.metaData
    /**
     * The data as decoded, kept so that toUser copies from it; the fields above can be changed,
     * this cannot.
     */
    private val stored = user

    /** The member as the directory sent it, with the job title and position it has in [member]'s department. */
    fun toUser(member: OrganizationDepartmentMember?) = stored.copy(accountKey = accountKey, displayName = displayName,
        jobTitle = member?.jobTitle ?: stored.jobTitle, position = member?.position ?: stored.position)
}

/*
 * Every call is a suspending request for the account the manager was made for, so no method takes
 * an account id. Create and update calls return the resulting entity, which is nullable for access
 * control entries, filter rules and forward rules. Deletes, reordering and the password change
 * report success as a Boolean. There is a single forward rule: its getter returns one object, not
 * a list, and its delete takes no id.
 */
package com.rework.foundation.service.mailbox.manager

import com.rework.foundation.model.mailbox.RendaVanAcl
import com.rework.foundation.model.mailbox.RendaVanAclData
import com.rework.foundation.model.mailbox.RendaVanAclType
import com.rework.foundation.model.mailbox.RendaVanAlias
import com.rework.foundation.model.mailbox.RendaVanFilterRule
import com.rework.foundation.model.mailbox.RendaVanFilterRuleData
import com.rework.foundation.model.mailbox.RendaVanForwardRule
import com.rework.foundation.model.mailbox.RendaVanForwardRuleData
import com.rework.foundation.model.mailbox.RendaVanMailbox
import com.rework.foundation.model.mailbox.RendaVanRecipient

/**
 * Client of the hosted-mailbox admin service for one workspace account: aliases, password,
 * access control, filter and forward rules. Its HTTP client comes with the service's replacement
 * server.
 */
interface RendaVanApiManager {
    /**
     * The mailbox of the account itself; no argument is needed.
     */
    suspend fun mailboxInfo(): RendaVanMailbox

    /**
     * Needs the current password as well as the new one; the Boolean says whether the change was
     * accepted.
     */
    suspend fun changeAppPassword(oldPassword: String, newPassword: String): Boolean

    suspend fun getAliases(): List<RendaVanAlias>

    /**
     * updateAlias below takes the alias id and all three fields again, not only the ones that
     * changed.
     */
    suspend fun createAlias(name: String, alias: String, enable: Boolean): RendaVanAlias

    suspend fun updateAlias(id: Long, name: String, alias: String, enable: Boolean): RendaVanAlias

    suspend fun deleteAlias(id: Long): Boolean

    /**
     * Looks up recipients by free text.
     */
    suspend fun searchRecipients(query: String): List<RendaVanRecipient>

    suspend fun getAccessControlList(type: RendaVanAclType?): List<RendaVanAcl>

    /**
     * A lookup by email gives at most one entry, while findAccessControlListWithId returns a list.
     */
    suspend fun findAccessControlListWithEmail(email: String): RendaVanAcl?

    suspend fun findAccessControlListWithId(id: Long): List<RendaVanAcl>

    /**
     * Creates an entry from RendaVanAclData; updateAccessControlList takes the same data plus the
     * entry's id.
     */
    suspend fun createAccessControlList(data: RendaVanAclData): RendaVanAcl?

    suspend fun updateAccessControlList(id: Long, data: RendaVanAclData): RendaVanAcl?

    suspend fun deleteAccessControlList(id: Long): Boolean

    /**
     * Filter rules keep an order, which reorderFilterRule below sets from a list of ids.
     */
    suspend fun getFilterRules(): List<RendaVanFilterRule>

    suspend fun createFilterRule(data: RendaVanFilterRuleData): RendaVanFilterRule?

    suspend fun updateFilterRule(id: Long, data: RendaVanFilterRuleData): RendaVanFilterRule?

    suspend fun deleteFilterRule(id: Long): Boolean

    /** Puts the rules in the order of [ids]. */
    suspend fun reorderFilterRule(ids: List<Long>): Boolean

    /**
     * Nullable, because the account may have no forward rule at all.
     */
    suspend fun getForwardRules(): RendaVanForwardRule?

    suspend fun createForwardRule(data: RendaVanForwardRuleData): RendaVanForwardRule?

    suspend fun updateForwardRule(id: Long, data: RendaVanForwardRuleData): RendaVanForwardRule?

    suspend fun deleteForwardRule(): Boolean
}

/*
 * Maps the hosted-mailbox admin operations onto REST paths of [api]: mailbox info, the app
 * password, aliases, access control entries, filter rules and the forward rule. Each write sends a
 * JSON body built by a private *Json helper. Where the service answers with the stored entity, the
 * matching reader parses it back, so the field names in each builder and reader pair must agree
 * with the service and with each other. Methods returning Boolean return true whenever the request
 * completes. A refused request surfaces as VendorResponseException, never as false.
 */
package com.brivirix.hd3.data.manager.vendor

import android.net.Uri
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
import com.rework.foundation.service.mailbox.manager.RendaVanApiManager
import org.json.JSONArray
import org.json.JSONObject

/** The hosted-mailbox admin service's client, for the account whose token [api] sends. */
internal class RendaVanApiManagerImpl(private val api: VendorApi) : RendaVanApiManager {

    /**
     * getLong throws JSONException when quotaBytes or usedBytes is missing or not a number.
     */
    override suspend fun mailboxInfo(): RendaVanMailbox = api.getObject("info").let {
        RendaVanMailbox(it.getString("email"), it.getLong("quotaBytes"), it.getLong("usedBytes"))
    }

    override suspend fun changeAppPassword(oldPassword: String, newPassword: String): Boolean {
        // The reply body is ignored; success means no exception was thrown.
        api.put("password", JSONObject().put("oldPassword", oldPassword).put("newPassword", newPassword))
        return true
    }

    override suspend fun getAliases(): List<RendaVanAlias> = api.getArray("aliases").mapObjects(::alias)

    /**
     * The created alias is read from the service's answer, so the result carries the id the server
     * assigned.
     */
    override suspend fun createAlias(name: String, alias: String, enable: Boolean): RendaVanAlias =
        alias(api.postObject("aliases", aliasJson(name, alias, enable)))

    override suspend fun updateAlias(id: Long, name: String, alias: String, enable: Boolean): RendaVanAlias =
        alias(api.putObject("aliases/$id", aliasJson(name, alias, enable)))

    override suspend fun deleteAlias(id: Long): Boolean {
        api.delete("aliases/$id")
        return true
    }

    /**
     * The query is URL-encoded, so "a&b" cannot add a second parameter. An empty query still sends
     * "recipients?q=".
     */
    override suspend fun searchRecipients(query: String): List<RendaVanRecipient> =
        api.getArray("recipients?q=" + Uri.encode(query)).mapObjects { RendaVanRecipient(it.stringOrNull("name"), it.getString("email")) }

    /**
     * A null type sends no filter, so every entry is listed. A given type goes into the query
     * through its string form.
     */
    override suspend fun getAccessControlList(type: RendaVanAclType?): List<RendaVanAcl> =
        api.getArray("acl" + (type?.let { "?type=$it" } ?: "")).mapObjects(::acl)

    /**
     * Only the first entry the service returns for the email is kept; an empty array gives null.
     */
    override suspend fun findAccessControlListWithEmail(email: String): RendaVanAcl? =
        api.getArray("acl/email/" + Uri.encode(email)).mapObjects(::acl).firstOrNull()

    /**
     * Unlike the email lookup, every entry at this path is returned.
     */
    override suspend fun findAccessControlListWithId(id: Long): List<RendaVanAcl> = api.getArray("acl/$id").mapObjects(::acl)

    override suspend fun createAccessControlList(data: RendaVanAclData): RendaVanAcl? = acl(api.postObject("acl", aclJson(data)))

    override suspend fun updateAccessControlList(id: Long, data: RendaVanAclData): RendaVanAcl? = acl(api.putObject("acl/$id", aclJson(data)))

    override suspend fun deleteAccessControlList(id: Long): Boolean {
        api.delete("acl/$id")
        return true
    }

    override suspend fun getFilterRules(): List<RendaVanFilterRule> = api.getArray("filters").mapObjects(::filterRule)

    override suspend fun createFilterRule(data: RendaVanFilterRuleData): RendaVanFilterRule? = filterRule(api.postObject("filters", filterJson(data)))

    override suspend fun updateFilterRule(id: Long, data: RendaVanFilterRuleData): RendaVanFilterRule? =
        filterRule(api.putObject("filters/$id", filterJson(data)))

    override suspend fun deleteFilterRule(id: Long): Boolean {
        api.delete("filters/$id")
        return true
    }

    /**
     * The whole id list goes as one JSON array in the new order, so [3, 1, 2] puts rule 3 first.
     */
    override suspend fun reorderFilterRule(ids: List<Long>): Boolean {
        api.put("filters/order", JSONArray(ids))
        return true
    }

    /**
     * getObjectOrNull turns a blank reply into null, so an account without a forward rule gets
     * null instead of a parse error.
     */
    override suspend fun getForwardRules(): RendaVanForwardRule? = api.getObjectOrNull("forward")?.let(::forwardRule)

    override suspend fun createForwardRule(data: RendaVanForwardRuleData): RendaVanForwardRule? = forwardRule(api.postObject("forward", forwardJson(data)))

    override suspend fun updateForwardRule(id: Long, data: RendaVanForwardRuleData): RendaVanForwardRule? =
        forwardRule(api.putObject("forward/$id", forwardJson(data)))

    /**
     * The path carries no id, matching getForwardRules, which reads a single rule.
     */
    override suspend fun deleteForwardRule(): Boolean {
        api.delete("forward")
        return true
    }

    /**
     * The alias argument is sent as localPart, and alias() reads localPart back into the same
     * slot.
     */
    private fun aliasJson(name: String, alias: String, enable: Boolean) =
        JSONObject().put("name", name).put("localPart", alias).put("enabled", enable)

    private fun alias(json: JSONObject) =
        RendaVanAlias(json.getLong("id"), json.stringOrNull("name"), json.getString("localPart"), json.getBoolean("enabled"))

    /**
     * The type goes by its enum name so that acl() can restore it with valueOf. A name unknown to
     * valueOf throws IllegalArgumentException there.
     */
    private fun aclJson(data: RendaVanAclData) = JSONObject().put("type", data.type.name).put("email", data.email)

    private fun acl(json: JSONObject) = RendaVanAcl(json.getLong("id"), RendaVanAclType.valueOf(json.getString("type")), json.getString("email"))

    /**
     * Conditions and actions are string lists sent as JSON arrays; filterRule reads them back with
     * strings().
     */
    private fun filterJson(data: RendaVanFilterRuleData) = JSONObject().put("name", data.name).put("enabled", data.enabled)
        .put("conditions", JSONArray(data.conditions)).put("actions", JSONArray(data.actions))

    /**
     * The order field comes only from the server and is not part of RendaVanFilterRuleData, so the
     * order changes only through reorderFilterRule.
     */
    private fun filterRule(json: JSONObject) = RendaVanFilterRule(json.getLong("id"), json.getInt("order"), RendaVanFilterRuleData(
        json.getString("name"), json.getBoolean("enabled"), json.getJSONArray("conditions").strings(), json.getJSONArray("actions").strings()))

    /**
     * forwardTo goes as a JSON array of addresses, and forwardRule reads it back with strings().
     */
    private fun forwardJson(data: RendaVanForwardRuleData) =
        JSONObject().put("enabled", data.enabled).put("forwardTo", JSONArray(data.forwardTo)).put("keepCopy", data.keepCopy)

    private fun forwardRule(json: JSONObject) = RendaVanForwardRule(json.getLong("id"), RendaVanForwardRuleData(
        json.getBoolean("enabled"), json.getJSONArray("forwardTo").strings(), json.getBoolean("keepCopy")))
}

/*
 * Stand-in for the vendor's NFAL account platform (part of the vendor replacement, VendorServer):
 * the workspaces, their users, tokens, devices, settings and sender classifications, kept in
 * memory. Sign-in is a plain stand-in: any address that registers is signed in. Billing is one
 * too: the workspace is unpaid (so expired) unless a test's own call sets [paid].
 */
package com.rework.replacement

import org.json.JSONArray
import org.json.JSONObject
import java.util.Base64
import java.util.Random
import java.util.UUID

class PlatformRoutes : VendorRoutes {
    private class User(val email: String, var displayName: String?, val userId: Long) {
        val value: String = UUID.randomUUID().toString()
        var workspaceId = 1
        var photo: ByteArray? = null
        val priorities = mutableMapOf<String, String>()
        val devices = mutableMapOf<String, JSONObject>()
    }

    private val users = linkedMapOf<String, User>()
    private val accessTokens = mutableMapOf<String, User>()
    private val refreshTokens = mutableMapOf<String, User>()

    private val otps = mutableMapOf<String, String>()
    private val verifiers = mutableMapOf<String, String>()

    val workspaceId = 1

    /** The workspaces by id: their names. */
    val workspaces = linkedMapOf(workspaceId to "Workspace")

    /** The workspaces' icons, as their administrators uploaded them. */
    val icons = mutableMapOf<Int, ByteArray>()

    /** Whether the workspace has paid; only a test's own call sets it. */
    var paid = false

    /** The workspace's settings, as its administrator chose them. */
    val provision: JSONObject = JSONObject().put("enableChat", true).put("enableOrgChart", true).put("enableSummaryAi", true)
        .put("enableSignatureAi", true).put("enableSharedContacts", true).put("aiLanguage", "English").put("enableRendavan", true)
        .put("usePriorityInbox", true).put("enableExtraction", true).put("summary_range", 7).put("extraction_range", 7)

    /** The mail servers that auto-detection knows, by domain. */
    val servers = mutableMapOf<String, JSONObject>()

    /** The one-time password last sent to [email], as the mail that carries it would show. */
    fun otpOf(email: String): String? = synchronized(this) { otps[email.lowercase()] }

    fun userOf(token: String?): String? = accessTokens[token]?.email

    private fun user(call: Call) = users.getValue(call.user)

    private fun status() = if (paid) "active" else "expired"

    /** The workspace's users: each address with its display name. */
    fun users(): List<Pair<String, String?>> = users.values.map { it.email to it.displayName }

    /** Registers [email] in the workspace and signs it in, as the register route does; returns the reply. */
    fun signIn(email: String, displayName: String? = null): JSONObject = synchronized(this) {
        val user = users.getOrPut(email.lowercase()) { User(email.lowercase(), displayName, users.size + 1L) }
        if (displayName != null) user.displayName = displayName
        tokens(user).put("value", user.value)
            .put("loginInfo", JSONObject().put("userId", user.userId).put("name", user.displayName).put("code", user.email))
    }

    private fun tokens(user: User): JSONObject {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val claims = JSONObject().put("sub", user.email).put("value", user.value).put("jti", UUID.randomUUID().toString())
        val access = encoder.encodeToString("""{"alg":"none"}""".toByteArray()) + "." +
            encoder.encodeToString(claims.toString().toByteArray()) + "."
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = user
        refreshTokens[refresh] = user
        return JSONObject().put("accessToken", access).put("pAccessToken", access).put("pRefreshToken", refresh)
            .put("workspaceId", workspaceId.toString()).put("expiresIn", 3600)
    }

    override val routes = listOf(
        Route("POST", "platform/register") { call ->
            val json = call.json()
            val email = json.getString("email")
            if (!email.contains('@')) throw Refused(400, "not an address: $email")
            ok(signIn(email, json.optString("displayName").ifEmpty { null }))
        },
        Route("DELETE", "platform/register") { call ->
            val email = call.user
            accessTokens.values.removeIf { it.email == email }
            refreshTokens.values.removeIf { it.email == email }
            ok()
        },
        Route("GET", "platform/workspaces") { call ->
            val user = users[call.query["email"].orEmpty().lowercase()]
            ok(JSONObject().put("connectedAccount", user != null).put("workspaces", JSONArray(workspaces.filterKeys { it == user?.workspaceId }.map { (id, name) ->
                JSONObject().put("id", id).put("name", name).put("status", status()).put("email", user?.email)
            })))
        },
        Route("GET", "platform/workspaces/{id}") { call ->
            val name = workspaces[call.param("id").toIntOrNull()] ?: throw Refused(404, "no workspace ${call.param("id")}")
            val user = user(call)
            ok(JSONObject().put("name", name).put("role", if (user.userId == 1L) "Owner" else "Member").put("iconUrl", "http://${call.header("Host")}/platform/workspaces/${call.param("id")}/icon"))
        },
        Route("GET", "platform/workspaces/{id}/icon") { call ->
            Reply(200, icons[call.param("id").toIntOrNull()] ?: throw Refused(404, "no icon"), "image/png")
        },
        Route("PUT", "platform/workspace") { call ->
            val json = call.json()
            val email = json.getString("email").lowercase()
            if (verifiers.remove(json.getString("verifier")) != email) throw Refused(403, "not verified")
            val id = json.getInt("workspaceId")
            if (id !in workspaces) throw Refused(404, "no workspace $id")
            users.getValue(email).workspaceId = id
            ok()
        },
        Route("POST", "platform/purchases") { call -> call.user; ok(JSONObject().put("status", paid)) },
        Route("GET", "platform/payment") { call ->
            ok(JSONObject().put("result", paid).put("type", "InApp").put("status", if (paid) "Active" else "Expired")
                .put("workspaceName", workspaces[user(call).workspaceId]).put("email", call.user))
        },
        Route("GET", "platform/expiry") { call -> call.user; if (!paid) throw Refused(402, "the workspace has expired"); ok() },
        Route("POST", "platform/otp") { call ->
            val email = call.json().getString("email").lowercase()
            if (email !in users) throw Refused(404, "no user $email")
            otps[email] = (100000 + Random().nextInt(900000)).toString()
            ok(JSONObject().put("expiresIn", 300))
        },
        Route("POST", "platform/otp/verify") { call ->
            val json = call.json()
            val email = json.getString("email").lowercase()
            if (otps[email] == null || otps[email] != json.getString("otp")) throw Refused(403, "wrong code")
            otps.remove(email)
            val verifier = UUID.randomUUID().toString()
            verifiers[verifier] = email
            ok(JSONObject().put("verifier", verifier))
        },
        Route("GET", "platform/me") { call ->
            val user = user(call)
            ok(JSONObject().put("email", user.email).put("displayName", user.displayName).put("photo", user.photo?.let { Base64.getEncoder().encodeToString(it) }))
        },
        Route("PUT", "platform/me") { call ->
            val json = call.json()
            val user = user(call)
            json.optString("displayName").takeIf { it.isNotEmpty() }?.let { user.displayName = it }
            json.optString("photo").takeIf { it.isNotEmpty() }?.let { user.photo = Base64.getDecoder().decode(it) }
            ok()
        },
        Route("POST", "platform/classify") { call ->
            val senders = call.jsonArray()
            val user = user(call)
            ok(JSONObject().apply { (0 until senders.length()).map { senders.getString(it).lowercase() }.forEach { sender -> user.priorities[sender]?.let { put(sender, it) } } })
        },
        Route("PUT", "platform/classify") { call ->
            val json = call.json()
            user(call).priorities[json.getString("sender").lowercase()] = json.getString("priority")
            ok()
        },
        Route("GET", "platform/provision") { call -> call.user; ok(provision) },
        Route("PUT", "platform/devices") { call ->
            val device = call.json()
            val user = user(call)
            device.optString("oldDeviceUUID").takeIf { it.isNotEmpty() }?.let { user.devices.remove(it) }
            user.devices[device.getString("deviceUUID")] = device
            ok(JSONObject().put("result", true).put("status", if (device.optBoolean("active", true)) "Activate" else "Deactivate"))
        },
        Route("PUT", "platform/account") { call -> user(call).devices["account"] = call.json(); ok() },
        Route("POST", "platform/thirdparty/{app}") { call ->
            call.user
            ok(JSONObject().put("token", UUID.randomUUID().toString()).put("app", call.param("app")))
        },
        Route("GET", "platform/servers/{email}") { call ->
            ok(servers[call.param("email").substringAfter('@').lowercase()] ?: throw Refused(404, "no server known for ${call.param("email")}"))
        },
        Route("POST", "platform/graph") { call ->
            val user = users.values.firstOrNull { it.value == call.json().getString("value") } ?: throw Refused(401, "unknown value")
            ok(tokens(user))
        },
        Route("POST", "platform/token") { call ->
            val user = refreshTokens.remove(call.json().getString("refreshToken")) ?: throw Refused(401, "unknown refresh token")
            ok(tokens(user))
        },
    )
}

/*
 * Stand-in for the vendor's NFAL account platform (part of the vendor replacement, VendorServer):
 * the workspace, its users and their tokens, kept in memory. Sign-in is a plain stand-in: any
 * address that registers is signed in.
 */
package com.rework.replacement

import org.json.JSONObject
import java.util.Base64
import java.util.UUID

class PlatformRoutes : VendorRoutes {
    private class User(val email: String, var displayName: String?, val userId: Long) {
        val value: String = UUID.randomUUID().toString()
    }

    private val users = linkedMapOf<String, User>()
    private val accessTokens = mutableMapOf<String, User>()
    private val refreshTokens = mutableMapOf<String, User>()

    val workspaceId = 1
    var workspaceName = "Workspace"

    fun userOf(token: String?): String? = accessTokens[token]?.email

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
        Route("POST", "platform/token") { call ->
            val user = refreshTokens.remove(call.json().getString("refreshToken")) ?: throw Refused(401, "unknown refresh token")
            ok(tokens(user))
        },
    )
}

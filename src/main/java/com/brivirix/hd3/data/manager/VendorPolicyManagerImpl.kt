/*
 * Supplies vendor-specific values. The IMAP ID parameter list is built only when the server's
 * capability string lists ID. OAuth provider settings are read from a JSON array kept in private
 * shared preferences. The provider lookup parses the stored array on every call and returns the
 * first entry whose id matches.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.manager.VendorPolicyManager
import com.brivirix.hd3.domain.model.OAuthProvider
import com.brivirix.nfm.NFMVendor
import org.json.JSONArray
import so.rework.app.desktop.BuildConfig

/**
 * What the vendor's build tells servers (the IMAP ID), and the OAuth providers it signs in with,
 * kept as a JSON list in the preferences ("oauth_providers": objects with the OAuthProvider fields).
 */
class VendorPolicyManagerImpl(context: Context, private val factory: DomainFactory) : VendorPolicyManager {
    private val preferences = context.getSharedPreferences("vendor_policy", Context.MODE_PRIVATE)

    /** The IMAP ID (RFC 2971) parameter list, for a server that announces ID. */
    override fun generateImapIdValues(userName: String, host: String?, capabilities: String?): ByteArray? {
        // ID must appear as its own space-separated word, in any case; a null capability string
        // gives null.
        if (capabilities == null || capabilities.split(' ').none { it.equals("ID", ignoreCase = true) }) return null
        val name = if (factory.vendor == NFMVendor.Rework) "Rework" else "RendaVan"
        val values = linkedMapOf("name" to name, "version" to BuildConfig.VERSION_NAME, "vendor" to name, "os" to "android")
        // Gives a parenthesised list of quoted key and value pairs in insertion order, such as
        // ("name" "X" "version" "1.0" ...), encoded as UTF-8.
        return values.entries.joinToString(" ", "(", ")") { (key, value) -> "\"$key\" \"$value\"" }.toByteArray()
    }

    override fun findOAuthProvider(providerId: String): OAuthProvider? {
        // A missing key reads as an empty array, so no provider is found.
        val providers = JSONArray(preferences.getString("oauth_providers", "[]"))
        for (i in 0 until providers.length()) {
            val json = providers.getJSONObject(i)
            if (json.optString("id") != providerId) continue
            // A missing or empty field becomes null, because optString returns an empty string for
            // a missing key.
            fun field(name: String) = json.optString(name).ifEmpty { null }
            return OAuthProvider(
                providerId, field("label"), field("authEndpoint"), field("tokenEndpoint"), field("refreshEndpoint"),
                field("responseType"), field("redirectUri"), field("scope"), field("clientId"), field("clientSecret"), field("state"),
            )
        }
        return null
    }
}

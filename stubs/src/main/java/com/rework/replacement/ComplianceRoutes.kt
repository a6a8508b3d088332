/*
 * Stand-in for the compliance file an account's server hands out (part of the vendor replacement,
 * VendorServer): each user's app configuration values, kept in memory, served as the compliance
 * file to that user's own sign-in.
 */
package com.rework.replacement

import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

class ComplianceRoutes : VendorRoutes {
    private class File(val password: String, val values: Map<String, Any>)

    private val files = ConcurrentHashMap<String, File>()

    /** Sets what [email] (signing in with [password]) is handed: configuration keys and their String, Boolean, Int or Long values. */
    fun put(email: String, password: String, values: Map<String, Any>) {
        files[email.lowercase()] = File(password, values)
    }

    override val routes = listOf(
        Route("GET", "Microsoft-Server-ActiveSync/ninecompliances.xml") { call ->
            val (user, password) = String(Base64.getDecoder().decode(call.header("Authorization").orEmpty().removePrefix("Basic ")))
                .split(':', limit = 2).let { it[0].lowercase() to it.getOrElse(1) { "" } }
            val file = files[user]?.takeIf { it.password == password } ?: throw Refused(401, "unknown user or password")
            Reply(200, xml(file.values).toByteArray(), "text/xml")
        },
    )

    private fun xml(values: Map<String, Any>) = buildString {
        append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<map>\n")
        for ((key, value) in values) {
            when (value) {
                is String -> append("  <string name=\"").append(escape(key)).append("\">").append(escape(value)).append("</string>\n")
                is Boolean -> append("  <boolean name=\"").append(escape(key)).append("\" value=\"$value\"/>\n")
                is Int -> append("  <int name=\"").append(escape(key)).append("\" value=\"$value\"/>\n")
                is Long -> append("  <long name=\"").append(escape(key)).append("\" value=\"$value\"/>\n")
            }
        }
        append("</map>\n")
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
}

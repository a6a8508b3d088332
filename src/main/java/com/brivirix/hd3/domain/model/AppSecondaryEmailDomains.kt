/*
 * Checks that an address has exactly one "@" and that its domain is in a semicolon-separated list;
 * null domains accept any domain.
 */
package com.brivirix.hd3.domain.model

data class AppSecondaryEmailDomains(private val domains: String?) {

    private val items = domains?.split(";") ?: emptyList()

    fun isValid(email: String): Boolean {
        val emails = email.split("@")
        if (emails.size != 2) return false

        if (items.isEmpty()) return true;
        return items.find { it.equals(emails[1], ignoreCase = true) } != null
    }
}

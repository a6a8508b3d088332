/*
 * Wraps a semicolon-separated host list, exposing its entry count, a case-insensitive check for
 * outlook.office365.com and whether auto-detection applies.
 */
package com.brivirix.hd3.domain.model

data class AppServiceSecondaryHosts(private val hosts: String?) {

    private val hostItems: List<String> = hosts?.split(";") ?: emptyList()

    val size: Int = hostItems.size

    fun hasOffice365(): Boolean {
        if (hostItems.isEmpty()) return false

        val host = hostItems.firstOrNull { it.equals("outlook.office365.com", true) }
        return host != null
    }

    val shouldAutoDetect: Boolean
        get() {
            if (hosts == "*") return true
            // hostItems is empty only when hosts is null, since splitting any string yields one or
            // more items.
            return hostItems.isEmpty()
        }
}

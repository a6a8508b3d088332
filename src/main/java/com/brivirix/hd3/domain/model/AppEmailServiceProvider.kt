/*
 * Maps stored provider display strings to constants: of matches the exact, case-sensitive value,
 * so "google workspace" or any unknown string falls back to Exchange.
 */
package com.brivirix.hd3.domain.model

enum class AppEmailServiceProvider(val value: String) {
    Exchange("Exchange"),
    GoogleWorkspace("Google Workspace"),
    IMAP("IMAP"),
    RendaVan("RendaVan");

    val isImap: Boolean
        get() {
            // RendaVan is treated as IMAP too.
            return this == IMAP || this == RendaVan
        }

    companion object {

        @JvmStatic
        fun of(value: String): AppEmailServiceProvider {
            return values().firstOrNull { it.value == value } ?: Exchange
        }
    }
}

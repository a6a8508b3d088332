/*
 * Enumerates account kinds keyed by a lowercase string. Each kind maps to a landing-support flag,
 * a protocol name and an app email service provider, and toString returns that string.
 */
package com.brivirix.hd3.domain.oauth

import com.brivirix.hd3.domain.model.AppEmailServiceProvider

enum class NFALType(val value: String) {
    Exchange("exchange"),
    Outlook("outlook"),
    Imap("imap"),
    Msal("ms365"),
    Yahoo("yahoo"),
    Aol("aol"),
    RendaVan("rendavan"),
    Gmail("gmail");

    /**
     * Exchange, Outlook and Imap return false.
     */
    fun isSupportLanding(): Boolean {
        return when (this) {
            Msal, Gmail, Yahoo, Aol, RendaVan -> true
            else -> false
        }
    }

    /**
     * Interpolation and concatenation therefore yield the lowercase value, such as "ms365" for
     * Msal.
     */
    override fun toString(): String {
        return value
    }

    /**
     * This when is exhaustive with no else, so a new constant must pick a protocol here.
     */
    fun toProtocolType(): String {
        return when (this) {
            Exchange, Outlook, Msal ->"eas"
            // RendaVan uses the imap protocol but keeps its own provider below.
            Imap, Yahoo, Aol, RendaVan -> "imap"
            Gmail -> "gmail"
        }
    }

    fun toEmailServiceProvider(): AppEmailServiceProvider {
        return when (this) {
            Msal, Exchange, Outlook -> {
                AppEmailServiceProvider.Exchange
            }
            Aol, Yahoo, Imap -> {
                AppEmailServiceProvider.IMAP
            }
            Gmail -> {
                AppEmailServiceProvider.GoogleWorkspace
            }
            RendaVan -> {
                AppEmailServiceProvider.RendaVan
            }
        }
    }
}

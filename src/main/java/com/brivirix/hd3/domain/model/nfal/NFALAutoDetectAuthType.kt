/*
 * Parses autodetected authentication type text into a typed value.
 */
package com.brivirix.hd3.domain.model.nfal

/**
 * <AuthType>password-cleartext</AuthType>
 * <AuthType>OAuth2</AuthType>
 */
enum class NFALAutoDetectAuthType(val value: String) {
    OAuth2(value = "OAuth2"),
    PasswordClearText(value = "password-cleartext")
    ;

    companion object {
        /**
         * Unknown or null text falls back to PasswordClearText, so this never returns null.
         */
        fun of(value: String?) = values().firstOrNull { it.value == value } ?: PasswordClearText
    }
}

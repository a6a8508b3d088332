/*
 * Maps a free-text authentication method name onto an enum value by matching idName
 * case-insensitively, falling back to Basic when the name is null or unmatched.
 */
package com.brivirix.hd3.domain.status.restriction

enum class AppAuthenticationMethod(val idName: String) {
    Modern("Modern"),
    OAuth2("OAuth2"),
    Basic("Basic"),
    Certificate("Certificate"),
    CertificateWithoutPassword("CertificateWithoutPassword");

    companion object {

        // Fallback when the method is missing or unknown.
        @JvmField
        val defaultMethod: AppAuthenticationMethod = Basic

        @JvmStatic
        fun of(method: String?): AppAuthenticationMethod {
            if (method == null) {
                return defaultMethod
            }

            // For example, of("oauth2") returns OAuth2, while of("Kerberos") matches nothing and
            // yields Basic.
            return values().firstOrNull { it.idName.equals(method, ignoreCase = true) } ?: defaultMethod
        }
    }
}

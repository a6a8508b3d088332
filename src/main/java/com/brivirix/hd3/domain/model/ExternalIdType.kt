/*
 * Enum of external identifier kinds whose toString returns the value text.
 */
package com.brivirix.hd3.domain.model

enum class ExternalIdType(val value: String) {
    Account("Account"),
    Customer("Customer"),
    LoginId("LoginId"),
    Network("Network"),
    Organization("Organization"),
    Government("Government");

    override fun toString(): String {
        return value
    }

    companion object {
        @JvmStatic
        fun foundType(typeValue: String?, targetType: ExternalIdType): Boolean {
            // Matches by name ignoring case, so foundType("loginid", LoginId) is true, while null
            // or unknown text gives false.
            return values().firstOrNull { it.name.equals(typeValue, true) } == targetType
        }
    }
}

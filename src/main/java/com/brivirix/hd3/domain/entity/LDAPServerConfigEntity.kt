/*
 * Holds LDAP connection settings for one account, including address, port, security type, bind
 * credentials and base DN.
 */
package com.brivirix.hd3.domain.entity

interface LDAPServerConfigEntity {
    var accountKey: Long
    var serverId: String?
    var serverAddress: String?
    var serverPort: Int
    var securityType: Int
    var bindDN: String?
    var bindPassword: String?
    var baseDN: String?

    fun isConfigEqual(config: LDAPServerConfigEntity): Boolean {
        // Only the address and base DN are compared, so two configs that differ in port, security
        // type or bind credentials still count as equal.
        return serverAddress == config.serverAddress && baseDN == config.baseDN
    }

    companion object {
        const val FLAGS_USER_CREATED = 0
        const val FLAGS_CONFIG_CREATED = 1
    }
}

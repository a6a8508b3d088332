/*
 * Holds a nullable server id and classifies it.
 */
package com.brivirix.hd3.api.gsuite.model

data class PeopleId(
        val serverId: String?
) {
    fun toId(): String {
        return "people/me"
    }

    fun isOtherContacts(): Boolean {
        // A null id yields false.
        return serverId?.startsWith("other_people/") ?: false
    }
}

/*
 * Defines integer grouping options for the contact list and decides which of them split the list
 * into groups.
 */
package com.brivirix.hd3.domain.model.contact

class ContactListGroup {
    /**
     * Flag for the contact group .
     */
    companion object {
        @JvmField
        val FIRST_NAME = 0
        @JvmField val LAST_NAME = 1
        @JvmField val COMPANY = 2
        @JvmField val CATEGORY = 3

        fun isGroup(groupOption: Int): Boolean {
            // Only the two name options report false; COMPANY, CATEGORY and any unknown value,
            // such as 7, all report true.
            if (groupOption == FIRST_NAME || groupOption == LAST_NAME) {
                return false
            } else if (groupOption == COMPANY) {
                return true
            } else if (groupOption == CATEGORY) {
                return true
            } else {
                return true
            }
        }
    }
}

/*
 * List modes, each with an integer position; isShowFab is true only for Customers and Contacts.
 */
package com.brivirix.hd3.domain.model.contact

enum class CustomerContactListMode(val position: Int) {
    OrganizationChart(0),
    Customers(1),
    Contacts(2);

    fun isShowFab(): Boolean {
        return this == Contacts || this == Customers
    }
}

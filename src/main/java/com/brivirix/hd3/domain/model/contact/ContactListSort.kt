/*
 * Two orders for contact names: first name first, or last name first.
 */
package com.brivirix.hd3.domain.model.contact

enum class ContactListSort {
    FirstLast,
    LastFirst
}

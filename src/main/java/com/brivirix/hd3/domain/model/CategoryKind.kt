/*
 * Lists the kinds of contact category the app distinguishes.
 */
package com.brivirix.hd3.domain.model

enum class CategoryKind {
    Normal,
    GoogleContacts,
    ContactsFilter,
    CustomerContacts,
};

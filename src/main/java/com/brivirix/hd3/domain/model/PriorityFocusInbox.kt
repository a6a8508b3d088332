/*
 * Priority inbox categories, of which only the company inbox reports itself as read-only.
 */
package com.brivirix.hd3.domain.model

enum class PriorityFocusInbox {
    None,
    PriorityInboxImportant,
    @Deprecated("Deprecated!!")
    PriorityInboxGeneral,
    PriorityInboxOther,
    PriorityInboxCompany;

    val isReadOnly: Boolean
        get() = PriorityInboxCompany == this
}

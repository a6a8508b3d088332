/*
 * Tells ConversationItemId whether an item is a Parent or a Child.
 */
package com.brivirix.hd3.domain.model.virtual

enum class ConversationItemType {
    Parent, Child
}

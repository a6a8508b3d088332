/*
 * Nine plain action constants with no attached values.
 */
package com.brivirix.hd3.domain.model

enum class AppFabAction {
    NewMail,
    JumpTo,
    NewEvent,
    NewTask,
    NewContact,
    NewNote,
    BrowseChannels,
    DirectMessage,
    ImportContacts
}

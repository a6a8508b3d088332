/*
 * Chooses whether to show the sender, the recipients or a sender list.
 */
package com.brivirix.hd3.domain.model.virtual

enum class SenderDisplayFormat {
    Sender,
    Recipients,
    SenderList
}

/*
 * Mutable record of a contact state change, tied to account and mailbox keys.
 */
package com.brivirix.hd3.domain.entity

interface ContactStateChangeEntity : Entity {
    var accountKey: Long
    var mailboxKey: Long
    var args1: Long
    var stateType: Int
}

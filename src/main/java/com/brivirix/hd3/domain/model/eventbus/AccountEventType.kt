/*
 * Names the kinds of change an account event can report.
 */
package com.brivirix.hd3.domain.model.eventbus

enum class AccountEventType {
    Add,
    Update,
    Delete
}

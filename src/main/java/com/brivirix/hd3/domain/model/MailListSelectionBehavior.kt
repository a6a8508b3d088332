/*
 * Two choices for mail-list selection: select first, or leave it manual.
 */
package com.brivirix.hd3.domain.model

enum class MailListSelectionBehavior {
    First,
    Manually
}

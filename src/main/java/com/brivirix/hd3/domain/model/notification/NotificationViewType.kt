/*
 * Enumerates nine notification view kinds; ordinals follow declaration order.
 */
package com.brivirix.hd3.domain.model.notification

enum class NotificationViewType {
    Email,
    Account,
    Folder,
    PersonalCalendar,
    SharedCalendar,
    Task,
    FlaggedEmail,
    Vip,
    Focused,
}

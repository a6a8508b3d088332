/*
 * Five pane constants that a screen type can request.
 */
package com.brivirix.hd3.domain.model

enum class AppPane {
    MailPane, CompanyContactPane, ChatPane, CalendarPane, DashboardPane
}

/*
 * Lists the kinds of content a fetch request can ask for, including None.
 */
package com.brivirix.hd3.domain.model

enum class RequestFetchType {
    None,
    Body,
    Mime,
    Calendar,
    SMime,
    ShareCalendarInvite
}

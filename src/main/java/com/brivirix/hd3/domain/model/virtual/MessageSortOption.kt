/*
 * Lists the fields by which a message list can be sorted.
 */
package com.brivirix.hd3.domain.model.virtual

enum class MessageSortOption {
    ByFrom,
    ByTo,
    BySubject,
    ByPriority,
    ByFlaggedStartDate,
    ByFlaggedDueDate,
    ByDate
}

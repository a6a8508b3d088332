package com.brivirix.hd3.domain.model.todo

/**
 * Each NavigationId lists which of these filters its view offers.
 */
enum class FilterType {
    Completed,
    DueDate,
    StartDate,
    Reminder,
    Priority,
    Category
}

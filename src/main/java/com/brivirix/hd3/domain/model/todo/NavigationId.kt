package com.brivirix.hd3.domain.model.todo

import java.util.EnumSet

/**
 * Each canFilter is a mutable EnumSet held by a singleton constant, so changing it changes that
 * view for every user. isTimebased defaults to false.
 */
enum class NavigationId(val canFilter: EnumSet<FilterType>, val isTimebased: Boolean = false) {
    MyTodo(EnumSet.allOf(FilterType::class.java)),
    All(EnumSet.noneOf(FilterType::class.java)),
    Today(
        EnumSet.of(
            FilterType.Completed,
            FilterType.DueDate,
            FilterType.StartDate,
            FilterType.Reminder,
            FilterType.Priority,
            FilterType.Category
        ),
        true
    ),
    /**
     * Omits Priority, leaving five filters.
     */
    HighPriority(
        EnumSet.of(
            FilterType.Completed,
            FilterType.DueDate,
            FilterType.StartDate,
            FilterType.Reminder,
            FilterType.Category
        )
    ),
    Planned(
        EnumSet.of(
            FilterType.Completed,
            FilterType.DueDate,
            FilterType.StartDate,
            FilterType.Reminder,
            FilterType.Priority,
            FilterType.Category
        ),
        true
    ),
    /**
     * Omits Completed and is time-based.
     */
    Overdues(
        EnumSet.of(
            FilterType.DueDate,
            FilterType.StartDate,
            FilterType.Reminder,
            FilterType.Priority,
            FilterType.Category
        ),
        true
    ),
    /**
     * Omits Completed and is not time-based.
     */
    RecentlyCompleted(
        EnumSet.of(
            FilterType.DueDate,
            FilterType.StartDate,
            FilterType.Reminder,
            FilterType.Priority,
            FilterType.Category
        )
    )
    ;
}

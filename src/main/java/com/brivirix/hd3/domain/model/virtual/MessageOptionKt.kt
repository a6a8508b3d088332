/*
 * These are checks on a filter list. The has functions ask whether any filter of that kind is
 * present. The contain functions also require that filter's status or date filter to equal the
 * argument. An empty list gives false.
 */
@file:JvmName("MessageOptionKt")

package com.brivirix.hd3.domain.model.virtual

import com.rework.foundation.model.ai.AiEmailStatus

fun List<MessageFilterOption>.hasAiStatus(): Boolean {
    return this.any { it is MessageFilterOption.AiStatus }
}

fun List<MessageFilterOption>.containAiStatus(status: AiEmailStatus): Boolean {
    return this.any { it is MessageFilterOption.AiStatus && it.status == status }
}

fun List<MessageFilterOption>.hasDateFilter(): Boolean {
    return this.any { it is MessageFilterOption.DateRangeFilter }
}

fun List<MessageFilterOption>.containDateFilter(filter: DateFilter): Boolean {
    return this.any { it is MessageFilterOption.DateRangeFilter && it.filter == filter }
}

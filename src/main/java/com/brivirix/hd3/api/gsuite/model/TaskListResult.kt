/*
 * Carries one page of tasks with an optional etag and page token.
 */
package com.brivirix.hd3.api.gsuite.model

import com.google.api.services.tasks.model.Task

data class TaskListResult(
        val items: List<Task>,
        val etag: String?,
        val pageToken: String?
)

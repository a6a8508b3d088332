/*
 * Declares the task record and the content-provider authority for tasks, which is built from the
 * app's package name.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.packageName

/**
 * One task of a task list (TasksRepository.createEmptyTask): its title (subject), notes (body) and
 * the server's ETag, as the tasks sync adapter stores and sends them.
 */
interface TaskEntity : CommonSyncEntity {
    var subject: String?
    var bodyType: Int
    var etag: String?

    companion object {
        // Built once from packageName plus ".providers.tasks", as NoteEntity's is for notes.
        val AUTHORITY = packageName + ".providers.tasks"

        // @JvmStatic lets Java call TaskEntity.getAuthority(), which returns the same string as
        // AUTHORITY.
        @JvmStatic
        val authority: String
            get() = AUTHORITY
    }
}

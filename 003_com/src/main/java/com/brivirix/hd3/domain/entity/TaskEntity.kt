package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.packageName

/**
 * One task of a task list (TasksRepository.createEmptyTask); no caller reads a member of it yet
 * beyond the authority of the task store.
 */
interface TaskEntity {
    companion object {
        // Built once from packageName plus ".providers.tasks", as NoteEntity's is for notes.
        val AUTHORITY = packageName + ".providers.tasks"

        @JvmStatic
        val authority: String
            get() = AUTHORITY
    }
}

/*
 * Asks listeners of the shared view model's task flow to reload attachments by emitting an active
 * refresh task.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import com.dalvaza.installer.view.systems.daltenor.notes.Task
import com.dalvaza.installer.view.systems.daltenor.notes.TaskType
import timber.log.Timber

/**
 * Emits a task asking to refresh the attachment list.
 */
internal suspend fun signalAttachmentListRefresh(fragment: PicsDocsFragment) {
    // emit can suspend until subscribers' buffers accept the task.
    fragment.sharedViewModel.taskSharedFlow.emit(Task(true, TaskType.REFRESH_ATTACHMENT_LIST)).also {
        Timber.i("#notesAndAttachments: uploadImageResult = $it")
    }
}

package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import com.dalvaza.installer.view.systems.daltenor.notes.Task
import com.dalvaza.installer.view.systems.daltenor.notes.TaskType

/**
 * Emits an empty task to reset the pending task.
 */
internal suspend fun signalTaskReset(fragment: PicsDocsFragment) {
    // Task(false, NONE) replaces the last task so collectors do not repeat a stale action.
    fragment.sharedViewModel
        .taskSharedFlow
        .emit(Task(false, TaskType.NONE))
}

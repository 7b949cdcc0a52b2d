/*
 * Describes a note task's completion, its kind, and an optional resulting note.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

data class Task(
    val isComplete: Boolean,
    val type: TaskType = TaskType.NONE,
    val data: Note? = null
)

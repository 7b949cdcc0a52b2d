/*
 * Callback that receives each Task outcome with a payload whose type depends on the task.
 */
package com.dalvaza.installer.ble.communication

interface TaskUpdateListener {
    fun onTaskUpdate(task: Task, data: Any?)
}

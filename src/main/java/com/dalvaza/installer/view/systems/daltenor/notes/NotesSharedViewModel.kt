/*
 * Holds note task events in a flow that buffers two extra values, plus LiveData for image-task
 * updates.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow

class NotesSharedViewModel : ViewModel() {
    val taskSharedFlow = MutableSharedFlow<Task?>(extraBufferCapacity = 2)
    val updateImageTaskLiveData = MutableLiveData<Task>()
}

/*
 * Exposes note and attachment operations for one system to the UI by running each repository call
 * as a coroutine on viewModelScope and forwarding every ApiState the repository's flow emits into
 * an observable stream. Load results go through a shared flow with no replay. Each create, update
 * and delete result lands in its own state flow, which starts at ApiState.none() and keeps the
 * latest value. Exceptions thrown by a repository flow are caught and republished as
 * ApiState.error, carrying the throwable's message or an empty string when it has none.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.view.base.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * The repository is built here from the given service and passed to BaseViewModel, whose
 * repository property is read below.
 */
class NotesViewModel(application: Application, notesService: NotesApiEndPointsService) :
    BaseViewModel<NotesRepo>(application, NotesRepo(notesService)) {

    private val repo = repository

    /**
     * This flow has no replay buffer, so a load result emitted while nothing is collecting is
     * dropped rather than delivered later; start collecting before calling
     * loadNotesAndAttachments.
     */
    private val _notesAndAttachmentsListsSharedFlow: MutableSharedFlow<ApiState<NotesAndAttachmentsResponse>> =
        MutableSharedFlow()
    val notesAndAttachmentsListsSharedFlow = _notesAndAttachmentsListsSharedFlow.asSharedFlow()

    /**
     * A state flow compares values by equality, so an ApiState equal to the current value is not
     * delivered to collectors a second time.
     */
    private val _createdNoteStateFlow: MutableStateFlow<ApiState<Note>> =
        MutableStateFlow(ApiState.none())
    val createdNoteStateFlow = _createdNoteStateFlow.asStateFlow()

    private val _updatedNoteStateFlow: MutableStateFlow<ApiState<Note>> =
        MutableStateFlow(ApiState.none())
    val updatedNoteStateFlow = _updatedNoteStateFlow.asStateFlow()

    private val _deletedNoteStateFlow: MutableStateFlow<ApiState<Note>> =
        MutableStateFlow(ApiState.none())
    val deletedNoteStateFlow = _deletedNoteStateFlow.asStateFlow()

    private val _createdAttachmentStateFlow: MutableStateFlow<ApiState<Note>> =
        MutableStateFlow(ApiState.none())
    val createdAttachmentStateFlow = _createdAttachmentStateFlow.asStateFlow()

    private val _updatedAttachmentStateFlow: MutableStateFlow<ApiState<Note>> =
        MutableStateFlow(ApiState.none())
    val updatedAttachmentStateFlow = _updatedAttachmentStateFlow.asStateFlow()

    private val _deletedAttachmentStateFlow: MutableStateFlow<ApiState<Note>> =
        MutableStateFlow(ApiState.none())
    val deletedAttachmentStateFlow = _deletedAttachmentStateFlow.asStateFlow()

    /**
     * Returns the launched Job, and cancelling it or clearing the ViewModel stops collection. The
     * catch only sees exceptions thrown upstream of it, and after it handles one the flow
     * completes with no further values.
     */
    fun loadNotesAndAttachments(systemId: Long) = viewModelScope.launch {
        repo.getNotesAndAttachments(getApplication(), systemId)
            .catch { throwable ->
                _notesAndAttachmentsListsSharedFlow.emit(ApiState.error(throwable.message ?: "", null))
            }.collect {
                _notesAndAttachmentsListsSharedFlow.emit(it)
            }
    }

    fun createNote(systemId: Long, note: NoteRequest) = viewModelScope.launch {
        repo.createNote(getApplication(), systemId,note)
            .catch {
                _createdNoteStateFlow.value =
                    ApiState.error(it.message ?: "", null)
            }.collect {
                _createdNoteStateFlow.value = it
            }
    }

    /**
     * The note and attachmentId arguments may be null and are passed to the repository unchanged.
     */
    fun updateNote(systemId: Long, note: NoteRequest?, attachmentId: String?) = viewModelScope.launch {
        repo.updateNote(getApplication(), systemId, note, attachmentId)
            .catch {
                _updatedNoteStateFlow.value =
                    ApiState.error(it.message ?: "", null)
            }.collect {
                _updatedNoteStateFlow.value = it
            }
    }

    fun deleteNote(systemId: Long, noteId: String) = viewModelScope.launch {
        repo.deleteNote(getApplication(), systemId,noteId)
            .catch {
                _deletedNoteStateFlow.value =
                    ApiState.error(it.message ?: "", null)
            }.collect {
                _deletedNoteStateFlow.value = it
            }
    }

    fun updateAttachment(systemId: Long, attachmentPath: String?, attachmentName: String?, attachmentId: String) = viewModelScope.launch {
        repo.updateAttachment(getApplication(), systemId, attachmentPath, attachmentName, attachmentId)
            .catch {
                _updatedAttachmentStateFlow.value =
                    ApiState.error(it.message ?: "", null)
            }.collect {
                _updatedAttachmentStateFlow.value = it
            }
    }

    fun deleteAttachment(systemId: Long, attachmentId: String) = viewModelScope.launch {
        repo.deleteAttachment(getApplication(), systemId,attachmentId)
            .catch {
                _deletedAttachmentStateFlow.value =
                    ApiState.error(it.message ?: "", null)
            }.collect {
                _deletedAttachmentStateFlow.value = it
            }
    }

}

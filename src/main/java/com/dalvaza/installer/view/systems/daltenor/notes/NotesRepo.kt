/*
 * Wraps each notes-service call in a cold Flow of ApiState values that runs on the IO dispatcher,
 * so nothing is requested until a collector starts it. Most methods follow the same path: call the
 * service, keep the HttpResponse even when Ktor throws a ResponseException, then emit a success
 * carrying the typed body or an error carrying the server's message. Error text comes from
 * parseErrorMessage, which reads the response body as JSON and falls back to the generic
 * unknown-error string. Attachment updates are handed to updateAttachmentFlow together with this
 * flow's collector and the repository.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.utils.ktor.onFailure
import com.dalvaza.installer.utils.ktor.onSuccess
import com.dalvaza.installer.view.base.BaseRepo
import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONObject

/**
 * Holds no state beyond the injected service; each call builds a fresh cold flow, so collecting
 * the same returned flow twice sends the request twice.
 */
class NotesRepo(private val notesService: NotesApiEndPointsService) : BaseRepo() {

    suspend fun getNotesAndAttachments(
        context: Context,
        systemId: Long
    ): Flow<ApiState<NotesAndAttachmentsResponse>> = flow {
        // Nullable so that a failure without a response can leave it unset, making the safe calls
        // below skip both branches.
        var response: HttpResponse? = null

        try {
            response = notesService.getNotesAndAttachmentsLists(systemId)
        } catch (e: ResponseException) {
            // Ktor raises ResponseException for non-success statuses when response validation is
            // enabled; the exception still carries the response, so its body can be read for the
            // error message below.
            response = e.response
        } catch (e: Exception) {
            // any other failure is reported as an error state
            emit(ApiState.error(context.getString(R.string.unknown_error)))
        }

        // response is null only when a non-ResponseException was thrown; the error state for that
        // case has already been emitted above.
        response?.onSuccess {
            // body() decodes through the client's content negotiation and sits outside the try, so
            // a body that fails to decode throws to the collector instead of becoming an error
            // state.
            emit(ApiState.success(response.body<NotesAndAttachmentsResponse>()))
        }

        response?.onFailure {
            // The qualified this reaches the repository's private helper from inside the
            // extension's lambda.
            emit(ApiState.error(this@NotesRepo.parseErrorMessage(context, response)))
        }
    }.flowOn(Dispatchers.IO)

    suspend fun createNote(
        context: Context,
        systemId: Long,
        note: NoteRequest,
    ): Flow<ApiState<Note>> = flow {
        var response: HttpResponse? = null

        try {
            response = notesService.createNote(systemId, note)
        } catch (e: ResponseException) {
            response = e.response
        } catch (e: Exception) {
            // any other failure is reported as an error state
            emit(ApiState.error(context.getString(R.string.unknown_error)))
        }

        response?.onSuccess {
            emit(ApiState.success(response.body<Note>()))
        }

        response?.onFailure {
            emit(ApiState.error(this@NotesRepo.parseErrorMessage(context, response)))
        }
    }.flowOn(Dispatchers.IO)

    suspend fun updateNote(
        context: Context,
        systemId: Long,
        note: NoteRequest?,
        attachmentId: String?,
    ): Flow<ApiState<Note>> = flow {
        var response: HttpResponse? = null

        try {
            // A null attachmentId or note is passed to the service unchanged; nothing here checks
            // either value.
            response = notesService.updateNote(systemId, attachmentId, note)
        } catch (e: ResponseException) {
            response = e.response
        } catch (e: Exception) {
            // any other failure is reported as an error state
            emit(ApiState.error(context.getString(R.string.unknown_error)))
        }

        response?.onSuccess {
            emit(ApiState.success(response.body<Note>()))
        }

        response?.onFailure {
            emit(ApiState.error(this@NotesRepo.parseErrorMessage(context, response)))
        }
    }.flowOn(Dispatchers.IO)

    suspend fun deleteNote(
        context: Context,
        systemId: Long,
        attachmentId: String,
    ): Flow<ApiState<Note>> = flow {
        var response: HttpResponse? = null

        try {
            // Although this is a delete, success is emitted with a decoded Note, so the response
            // body must decode as a Note or body() throws.
            response = notesService.deleteNoteOrAttachment(systemId, attachmentId)
        } catch (e: ResponseException) {
            response = e.response
        } catch (e: Exception) {
            // any other failure leaves the flow without an emitted state
        }

        response?.onSuccess {
            emit(ApiState.success(response.body<Note>()))
        }

        response?.onFailure {
            emit(ApiState.error(this@NotesRepo.parseErrorMessage(context, response)))
        }
    }.flowOn(Dispatchers.IO)

    suspend fun deleteAttachment(
        context: Context,
        systemId: Long,
        attachmentId: String,
    ): Flow<ApiState<Note>> = flow {
        var response: HttpResponse? = null

        try {
            // Issues the same service call as deleteNote, keyed by the attachment id.
            response = notesService.deleteNoteOrAttachment(systemId, attachmentId)
        } catch (e: ResponseException) {
            response = e.response
        } catch (e: Exception) {
            // any other failure leaves the flow without an emitted state
        }

        response?.onSuccess {
            emit(ApiState.success(response.body<Note>()))
        }

        response?.onFailure {
            emit(ApiState.error(this@NotesRepo.parseErrorMessage(context, response)))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Both callbacks default to no-ops and are forwarded as given, along with the flow collector
     * that updateAttachmentFlow receives as its first argument.
     */
    suspend fun updateAttachment(
        context: Context,
        systemId: Long,
        attachmentPath: String?,
        attachmentName: String?,
        attachmentId: String,
        onSuccess: suspend () -> Unit = {},
        onFailure: suspend () -> Unit = {},
    ): Flow<ApiState<Note>> = flow {
        // The file is sent as a multipart form through the REST client.
        updateAttachmentFlow(
            this, this@NotesRepo, context, attachmentId, attachmentPath, attachmentName, systemId,
            onFailure, onSuccess
        )
    }.flowOn(Dispatchers.IO)

    /**
     * The server's message for a failed call, read from the JSON body; the generic error text when
     * the body holds none.
     */
    private suspend fun parseErrorMessage(context: Context, response: HttpResponse): String {
        // A body that is not a JSON object makes the JSONObject constructor throw, and that
        // failure is folded into a null body.
        val body = try {
            JSONObject(response.bodyAsText())
        } catch (e: Exception) {
            null
        }
        val defaultMessage = context.getString(R.string.unknown_error)
        // The default is passed to formatError and also used when formatError returns null, so the
        // result is never null.
        return ServerHelper.formatError(context, body, defaultMessage) ?: defaultMessage
    }
}

/*
 * Reports a failed notes-and-attachments request by recording the error on the repo and then
 * emitting an error state to the collector.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.utils.ApiState
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun emitNotesAndAttachmentsError(
    context: Context,
    repo: NotesRepo,
    httpResponse: HttpResponse,
    collector: FlowCollector<ApiState<NotesAndAttachmentsResponse>>
) {
    val errorMessage = context.getString(R.string.api_failed)
    // The repo gets the same localized message the collector gets, while the exception carries the
    // response body as text.
    repo.setError(
        errorMessage,
        Exception(httpResponse.bodyAsText()),
        type = ErrorType.ENLIGHTEN
    )
    collector.emit(ApiState.error(errorMessage))
}

/*
 * Decodes the response body as a possibly null NotesAndAttachmentsResponse and emits it as a
 * success state, so a null body still yields success.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import com.dalvaza.installer.utils.ApiState
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun emitNotesAndAttachmentsSuccess(
    httpResponse: HttpResponse,
    collector: FlowCollector<ApiState<NotesAndAttachmentsResponse>>
) {
    val notesResponse = httpResponse.body<NotesAndAttachmentsResponse?>()
    collector.emit(ApiState.success(notesResponse))
}

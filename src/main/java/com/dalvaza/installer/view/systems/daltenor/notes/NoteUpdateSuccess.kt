/*
 * Decodes the HTTP response body as a possibly null Note and emits it to the collector as a
 * success state.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import com.dalvaza.installer.utils.ApiState
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun emitNoteUpdateSuccess(
    httpResponse: HttpResponse,
    collector: FlowCollector<ApiState<Note>>
) {
    val note = httpResponse.body<Note?>()
    collector.emit(ApiState.success(note))
}

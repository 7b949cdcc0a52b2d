/*
 * Deserializes a successful note-creation response body as a nullable Note and emits it to the
 * collector as a success state.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import com.dalvaza.installer.utils.ApiState

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

import kotlinx.coroutines.flow.FlowCollector

internal class CreateNoteSuccessBlock(
    private val httpResponse: HttpResponse,
    private val collector: FlowCollector<ApiState<Note>>,
) {

    suspend operator fun invoke() {
        val note = httpResponse.call.body<Note?>()
        collector.emit(ApiState.success(note))
    }

}

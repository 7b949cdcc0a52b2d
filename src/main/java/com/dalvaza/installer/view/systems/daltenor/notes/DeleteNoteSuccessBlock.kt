/*
 * Emits a success state after a note deletion; since the response body holds no note, the emitted
 * Note is newly made with an id taken from System.currentTimeMillis().
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.utils.ktor.NoBodyResponse

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

import kotlinx.coroutines.flow.FlowCollector

internal class DeleteNoteSuccessBlock(
    private val httpResponse: HttpResponse,
    private val collector: FlowCollector<ApiState<Note>>,
) {

    suspend operator fun invoke() {
        val response = httpResponse.call.body<NoBodyResponse?>()
        // Each call gives a different id unless two calls run within the same millisecond.
        val result = Note().apply { id = System.currentTimeMillis().toString() }
        collector.emit(ApiState.success(result))
    }

}

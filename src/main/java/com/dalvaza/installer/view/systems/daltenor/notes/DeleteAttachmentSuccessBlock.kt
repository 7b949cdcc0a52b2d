/*
 * Emits a success state after an attachment deletion, building a new Note whose id is the current
 * time in milliseconds as text.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.utils.ktor.NoBodyResponse

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

import kotlinx.coroutines.flow.FlowCollector

internal class DeleteAttachmentSuccessBlock(
    private val httpResponse: HttpResponse,
    private val collector: FlowCollector<ApiState<Note>>,
) {

    suspend operator fun invoke() {
        // The body is read before emitting, so success is sent only after a completed read.
        val response = httpResponse.call.body<NoBodyResponse?>()
        val result = Note().apply { id = System.currentTimeMillis().toString() }
        collector.emit(ApiState.success(result))
    }

}

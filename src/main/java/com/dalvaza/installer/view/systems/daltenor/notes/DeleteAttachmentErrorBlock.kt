/*
 * Reports a failed attachment-deletion response first to the notes repository and then to the flow
 * collector, following the same steps as the other notes error blocks.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.utils.ApiState

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

import kotlinx.coroutines.flow.FlowCollector

internal class DeleteAttachmentErrorBlock(
    private val context: Context,
    private val repo: NotesRepo,
    private val httpResponse: HttpResponse,
    private val collector: FlowCollector<ApiState<Note>>,
) {

    suspend operator fun invoke() {
        // One localized message goes to both places; only the repo also gets the raw response
        // text, inside an Exception tagged ENLIGHTEN.
        val errorMessage = context.getString(R.string.api_failed)
        repo.setError(
            errorMessage,
            Exception(httpResponse.bodyAsText()),
            type = ErrorType.ENLIGHTEN
        )
        collector.emit(ApiState.error(errorMessage))
    }

}

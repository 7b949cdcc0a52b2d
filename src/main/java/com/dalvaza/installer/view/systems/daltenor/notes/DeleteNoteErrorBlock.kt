/*
 * Reports a failed note-deletion response to the notes repository and then emits an error state to
 * the flow collector.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.utils.ApiState

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

import kotlinx.coroutines.flow.FlowCollector

internal class DeleteNoteErrorBlock(
    private val context: Context,
    private val repo: NotesRepo,
    private val httpResponse: HttpResponse,
    private val collector: FlowCollector<ApiState<Note>>,
) {

    suspend operator fun invoke() {
        // The repo receives the response body text as an Exception with type ENLIGHTEN; the
        // collector only gets the localized api_failed string.
        val errorMessage = context.getString(R.string.api_failed)
        repo.setError(
            errorMessage,
            Exception(httpResponse.bodyAsText()),
            type = ErrorType.ENLIGHTEN
        )
        collector.emit(ApiState.error(errorMessage))
    }

}

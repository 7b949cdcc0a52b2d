/*
 * Reports a failed note-creation response to both the notes repository and the waiting flow
 * collector, in that order.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.utils.ApiState

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

import kotlinx.coroutines.flow.FlowCollector

internal class CreateNoteErrorBlock(
    private val context: Context,
    private val repo: NotesRepo,
    private val httpResponse: HttpResponse,
    private val collector: FlowCollector<ApiState<Note>>,
) {

    suspend operator fun invoke() {
        val errorMessage = context.getString(R.string.api_failed)
        // The repo gets the raw response body wrapped in an Exception, while the collector only
        // sees the localized api_failed message.
        repo.setError(
            errorMessage,
            Exception(httpResponse.bodyAsText()),
            type = ErrorType.ENLIGHTEN
        )
        collector.emit(ApiState.error(errorMessage))
    }

}

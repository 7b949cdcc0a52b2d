/*
 * Turns a failed note-update response into an error. The repository gets the localized message
 * plus the raw response body, while collectors receive only the message.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.utils.ApiState
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<ApiState<Note>>.handleUpdateNoteError(
    context: Context,
    repo: NotesRepo,
    httpResponse: Ref.ObjectRef<HttpResponse>
) {
    val responseString = context.getString(R.string.api_failed)
    repo.setError(
        message = responseString,
        exception = Exception(httpResponse.element.bodyAsText()),
        type = ErrorType.ENLIGHTEN,
    )
    // This runs after setError, so the repository holds the error before collectors see the error
    // state.
    emit(
        ApiState.error(
            message = responseString
        )
    )
}

/*
 * Uploads an attachment file for a system as a multipart form and reports the outcome to a flow
 * collector and to callbacks. An id that fails isNullOrBlankOrNaOrNullString ends with a
 * wrong-input error before any request is made. runCatching holds the request result so that a
 * thrown exception and an unsuccessful response land in one catch block, which records the error
 * on the repo, emits an error state and calls onFailure. On success a Note is emitted before
 * onSuccess runs.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import java.io.File
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

internal suspend fun updateAttachmentFlow(
    collector: FlowCollector<ApiState<Note>>,
    repo: NotesRepo,
    context: Context,
    attachmentId: String?,
    attachmentPath: String?,
    attachmentName: String?,
    systemId: Long,
    onFailure: suspend () -> Unit,
    onSuccess: suspend () -> Unit
) {
    if (attachmentId.isNullOrBlankOrNaOrNullString()) {
        collector.emit(ApiState.error(context.getString(R.string.wrong_input)))
        onFailure()
        return
    }

    val attachmentFile = File(attachmentPath ?: "")
    val body = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart(
            "attachment_file",
            attachmentName,
            attachmentFile.asRequestBody()
        )
        .addFormDataPart("attachment_name", attachmentName ?: "")
        .build()
    val client = OAuth2ApiClientKtxHelper.getInstance(context)
    // Exceptions thrown by the request are held and rethrown inside the try, so they reach
    // onFailure.
    val attachmentResponse = runCatching { client.updateAttachment(attachmentId, systemId, body) }
    try {
        // A non-successful response is reported through the error path below.
        if (attachmentResponse.getOrThrow().isSuccessful) {
            // The Note's id comes from the current time in milliseconds, so a clock reading of
            // 1700000000000 gives the id "1700000000000".
            val note = Note().apply { id = System.currentTimeMillis().toString() }
            collector.emit(ApiState.success(note))
            onSuccess()
        } else {
            throw IllegalStateException()
        }
    } catch (e: Throwable) {
        val errorMessage = context.getString(R.string.api_failed)
        // When a response arrived, its error body is used; when the call threw, there is no
        // response and the localized message is used instead.
        val error = attachmentResponse.getOrNull()?.errorBody()?.toString() ?: errorMessage
        repo.setError(
            errorMessage,
            Exception(error),
            type = ErrorType.ENLIGHTEN
        )
        collector.emit(ApiState.error(errorMessage))
        onFailure()
    }
}

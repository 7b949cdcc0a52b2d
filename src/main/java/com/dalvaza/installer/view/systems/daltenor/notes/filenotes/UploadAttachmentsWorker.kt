/*
 * A WorkManager job that uploads one attachment file for a system id, creating it or updating an
 * existing one. doWork reads the path, name, id, action and type from inputData. It builds a
 * multipart form and calls the API helper for the chosen action. The result is success or failure.
 * When a request was attempted, the output Data from sendResult carries the type, action and HTTP
 * code, so observers can tell which upload ended and how. Thrown errors are also passed to
 * reportError before the job fails.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import com.dalvaza.installer.utils.extensions.getMimeType
import com.dalvaza.installer.view.base.BaseRepo
import com.dalvaza.installer.view.systems.daltenor.notes.Note
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException
import retrofit2.Response
import java.io.File

class UploadAttachmentsWorker(private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * A missing code is stored as -1, so readers can always call getInt on the result.
     */
    private fun sendResult(attachmentType: String?, action: String?, responseCode: Int?): Data {
        return Data.Builder()
            .putString("KEY_UPLOAD_WORK_ATTACHMENT_TYPE", attachmentType)
            .putString("KEY_UPLOAD_WORK_ATTACHMENT_ACTION", action)
            .putInt("KEY_UPLOAD_WORK_ATTACHMENT_RESPONSE_CODE", responseCode ?: -1)
            .build()
    }

    override suspend fun doWork(): Result {
        // A missing id becomes 0 and is still sent.
        val ensystemId = inputData.getLong("KEY_ENSYSTEM_ID", 0)


        val attachmentPath = inputData.getString("KEY_ATTACHMENT_PATH") ?: ""
        val attachmentName = inputData.getString("KEY_ATTACHMENT_NAME")
        val attachmentId = inputData.getString("KEY_ATTACHMENT_ID") ?: ""
        val attachmentAction = inputData.getString("KEY_ATTACHMENT_ACTION") ?: ""
        val attachmentType = inputData.getString("KEY_ATTACHMENT_TYPE") ?: ""
        // Fails with no output data, so observers get neither type, action nor code.
        if (attachmentPath.isNullOrBlankOrNaOrNullString()) return Result.failure()


        val file = File(attachmentPath)
        // The file part uses attachmentName as its filename and a media type taken from the file.
        // If toMediaTypeOrNull returns null, that part has no content type.
        val multiPartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(
                "attachment_file",
                attachmentName,
                file.asRequestBody(file.getMimeType().toMediaTypeOrNull())
            )
            .addFormDataPart("attachment_name", attachmentName ?: "")
            .build()


        // Declared outside try so the catch blocks can read it. If the call throws, it stays null
        // and the reported code is -1.
        var response: Response<Note>? = null
        return try {
            // Any action other than create or edit makes no request, leaving response null, so the
            // work fails with code -1. A request that throws is reported below and fails with -1 too.
            when (attachmentAction) {
                "VALUE_CREATE" -> {
                    response = OAuth2ApiClientKtxHelper.getInstance(context)
                        .createAttachment(ensystemId, multiPartBody)
                }
                "VALUE_EDIT" -> {
                    response = OAuth2ApiClientKtxHelper.getInstance(context)
                        .updateAttachment(attachmentId,ensystemId, multiPartBody)
                }
            }
            if (response?.isSuccessful == true) {
                Result.success(sendResult(attachmentType, attachmentAction, response.code()))
            } else {
                // A non-2xx reply, e.g. 422, fails but keeps its real code.
                Result.failure(sendResult(attachmentType, attachmentAction, response?.code()))
            }
        } catch (occurred: HttpException) {
            reportError(response)
            Result.failure(sendResult(attachmentType, attachmentAction, response?.code()))
        } catch (e: Throwable) {
            reportError(response)
            Result.failure(sendResult(attachmentType, attachmentAction, response?.code()))
        }
    }

    /**
     * With a null response the exception message is the text "null", since toString runs on the
     * null error body.
     */
    private fun reportError(response: Response<Note>?) {
        BaseRepo().setError(
            context.getString(R.string.api_failed),
            Exception(response?.errorBody().toString()),
            type = ErrorType.ENLIGHTEN,
        )
    }
}

/*
 * Turns the result of a case-creation request into state on SupportCaseRepo. On success it clears
 * the loading flag, publishes the parsed response and logs an analytics event carrying the site,
 * subject and description passed in. On failure it clears the loading flag and ends in one dialog
 * error through repo.setError. When the server sends an error body, that body is parsed as
 * CaseCreationError and its status picks the message; without a body, the HTTP code picks it.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.CaseCreationError
import com.dalvaza.installer.model.data.CaseCreationResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import okhttp3.Headers
import timber.log.Timber

/**
 * CreateNewCaseCallback
 *
 * Callback for new case creation.
 */
class CreateNewCaseCallback(
    private val repo: SupportCaseRepo,
    private val context: Context,
    private val siteId:String?,
    private val subject:String?,
    private val description:String?
): ApiCallback<Any>() {

    override fun onSuccess(response: Any?, headers: Headers) {
        // Smart-casts the untyped response, so the rest of the method reads it as a nullable
        // CaseCreationResponse; a null response is still published.
        response as CaseCreationResponse?
        repo.isLoading.value = false
        Timber.i("createNewCase success response :$response")
        repo.caseCreationResponse.value = response
        // Analytic event
        val bundle = Bundle()
        // Bundle.putString accepts null, so a case created without a site id, subject or
        // description still logs the event, with null values under those keys.
        bundle.putString("system_id", siteId)
        bundle.putString("case_subject", subject)
        bundle.putString("case_description", description)
        AnalyticsUtil.getInstance().logEvent(context,"Support_Create_New_Case", bundle)
    }

    override fun onError(errorCode: Int, errorMessage: Any?, headers: Headers?) {
        // Loading is cleared first, so every branch below leaves isLoading false.
        repo.isLoading.value = false
        if (errorMessage != null){
            // A body that is empty or not valid JSON for CaseCreationError is reported with the
            // try-again-later text.
            val errorResponse = try {
                ServerHelper.gson.fromJson(errorMessage.toString(), CaseCreationError::class.java)
            } catch (e: Exception) {
                null
            }
            if (errorResponse == null) {
                repo.setError(
                    ServerHelper.formatError(context, null, context.getString(R.string.try_again_later)),
                    Exception("Case creation API error :$errorMessage"),
                    ErrorShow.DIALOG,
                    ErrorType.ENLIGHTEN)
                return
            }
            Timber.i("createNewCase error response : ${errorResponse.messages}")
            var errorString = context.getString(R.string.unknown_error)
            // The body's status takes the place of errorCode here: 401 gives the authentication
            // text, 403 and 500 both give the site-unavailable text, and any other or missing
            // status keeps unknown_error. For example, a body whose status is 500 reports
            // err_site_unavailable next to the server's messages.
            if (errorResponse.status != null){
                when(errorResponse.status){
                    401 ->{ errorString = context.getString(R.string.err_authentication)
                    }
                    403 -> { errorString = context.getString(R.string.err_site_unavailable)}
                    500 -> { errorString = context.getString(R.string.err_site_unavailable)}
                }
            }
            repo.setError(
                ServerHelper.formatError(context, errorResponse.messages, errorString),
                Exception(errorResponse.toString()),
                ErrorShow.DIALOG,
                ErrorType.ENLIGHTEN)
        }else {
            // Reached only when there is no error body, so the HTTP code alone picks the text. In
            // the else branch errorMessage is null, so formatError gets only the try-again-later
            // fallback, as for a 404.
            when(errorCode) {
                401, 403, 500 ->{
                    var errorString = context.getString(R.string.try_again_later)
                    when(errorCode){
                        401 ->{ errorString = context.getString(R.string.err_authentication)}
                        403 -> { errorString = context.getString(R.string.err_site_unavailable)}
                        500 -> { errorString = context.getString(R.string.err_site_unavailable)}
                    }
                    repo.setError(
                        ServerHelper.formatError(context, null, errorString),
                        Exception(errorString),
                        ErrorShow.DIALOG,
                        ErrorType.ENLIGHTEN)
                }
                else -> {
                    repo.setError(
                        ServerHelper.formatError(context, errorMessage, context.getString(R.string.try_again_later)),
                        Exception(Exception("Case creation API error :$errorMessage")),
                        ErrorShow.DIALOG,
                        ErrorType.ENLIGHTEN)
                }
            }
        }
    }

}

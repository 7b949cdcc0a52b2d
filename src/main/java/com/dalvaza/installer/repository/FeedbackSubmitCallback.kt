/*
 * Turns the result of a feedback API call into updates on FeedbackRepo. Success sets
 * feedbackSubmitted to true. An error sets it to false and reports a generic unknown-error message
 * as a toast, with the error payload carried in the exception text. Both paths call setLoading()
 * on the repo.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody

class FeedbackSubmitCallback(val feedbackRepo: FeedbackRepo,
                             val context: Context) : ApiCallback<Any>() {

    override fun onError(statusCode: Int, error: Any?, headers: Headers?) {
        with(feedbackRepo) {
            feedbackSubmitted.value = false
            setLoading()
            setError(context.getString(R.string.unknown_error),
                Exception("Unable to submit feedback: $error"),
                ErrorShow.TOAST,
                ErrorType.ENLIGHTEN)
        }
    }

    override fun onSuccess(mngGenericResponse: Any?, headers: Headers) {
        val response = mngGenericResponse as ResponseBody?
        feedbackRepo.feedbackSubmitted.value = true
        feedbackRepo.setLoading()
    }
}

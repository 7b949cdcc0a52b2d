/*
 * Routes the case-details response into SupportCaseRepo. Success publishes the CaseDetails, calls
 * repo.setLoading() and logs an analytics event keyed by the case number; failure calls
 * repo.setLoading() and reports a toast error.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.CaseDetails
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import okhttp3.Headers
import timber.log.Timber

/**
 * GetCasesDetailsCallback
 * Callback for fetch case details
 */
class GetCasesDetailsCallback(private val repo: SupportCaseRepo, private val context: Context): ApiCallback<Any>() {

    override fun onSuccess(response: Any?, headers: Headers) {
        response as CaseDetails?
        Timber.i("getCasesDetails response.."+response.toString())
        repo.caseDetailsResponse.value = response
        repo.setLoading()
        // Analytic event
        val bundle = Bundle()
        // The case number is null when the response is null, and the event is still logged.
        bundle.putString("case_id", response?.caseNumber)
        AnalyticsUtil.getInstance().logEvent(context,"support_case_details_fetched", bundle)
    }

    override fun onError(errorCode: Int, errorMessage: Any?, headers: Headers?) {
        repo.setLoading()
        var reason:String = context.getString(R.string.unknown_error)
        // Only 403 gets its own text; every other code falls back to unknown_error, and
        // errorMessage appears only in the logged exception.
        if(errorCode ==403){
            reason  = context.getString(R.string.err_failed_to_fetch_case_details)
        }
        repo.setError(reason,
            Exception("Unable to fetch case details : $errorMessage"), ErrorShow.TOAST, ErrorType.ENLIGHTEN)
    }

}

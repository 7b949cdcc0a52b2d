package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback

import okhttp3.Headers

/**
 * API Response Callback related to array builder access check
 * @param repo Share all the APIs' responses with the ArrayBuilderRepo [repo]
 */
class FetchArrayBuilderAccessStatusCallback(
        private val repo: ArrayBuilderRepo,
        private val context: Context
) : ApiCallback<Any>() {


    /**
     * Denying access on error means the UI never waits on a status that was not set.
     */
    override fun onError(errorCode: Int, reason: Any?, headers: Headers?) {
        //On Error Check Loading and set accessStatus for user to false and error case
        repo.isLoading.value = false
        repo.arrayBuilderAccessStatus.value = false
        repo.setError(context.getString(R.string.unknown_error), Exception("$reason"), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
    }

    override fun onSuccess(responseModel: Any?, headers: Headers) {
        // A missing has_array_builder_access key publishes null, not false.
        val responseMap = responseModel as HashMap<String, Boolean>?
        responseMap?.let {
            //publish the has_array_builder_access value
            repo.arrayBuilderAccessStatus.value = it["has_array_builder_access"]
        }?: kotlin.run {
            repo.arrayBuilderAccessStatus.value = false
        }
        // Loading is cleared only after access status is published, so observers see the status
        // first.
        repo.isLoading.value = false

    }
}

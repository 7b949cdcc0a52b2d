/*
 * Feeds the FAQ topic list into SupportRepo, calling repo.setLoading() before publishing in both
 * outcomes.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.FAQResponse
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

/**
 * GetFAQTopicsCallback
 *
 * Callback to get FAQ topics
 */
class GetFAQTopicsCallback(private val repo: SupportRepo) : ApiCallback<Any>() {
    override fun onSuccess(response: Any?, headers: Headers) {
        response as List<FAQResponse>?
        Timber.i("FAQResponse fetch sucess :$response")
        repo.setLoading()
        repo.faqTopicsListResponse.value = response
    }

    override fun onError(errorCode: Int, errorMessage: Any?, headers: Headers?) {
        repo.setLoading()
        Timber.i("FAQResponse fetch error $errorMessage")
        // Errors publish an empty list rather than null, so observers receive an empty list after
        // a failure.
        repo.faqTopicsListResponse.value = emptyList()
    }

}

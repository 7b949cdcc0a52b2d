/*
 * Delivers the community link response to SupportRepo.communityResponse, publishing the value on
 * success and null on error.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.CommunityResponse
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

/**
 * GetCommunitySSOLinkCallback
 * Callback to receive community url
 * @param   repo [SupportRepo] object as param.
 */
class GetCommunitySSOLinkCallback(private val repo: SupportRepo) : ApiCallback<Any>() {

    override fun onSuccess(response: Any?, headers: Headers) {
        response as CommunityResponse?
        Timber.i("Response Success:")
        // A null success response leaves the previous value untouched, so observers see a null
        // only after onError.
        if (response != null) {
            repo.communityResponse.value = response
        }
    }

    override fun onError(errorCode: Int, errorMessage: Any?, headers: Headers?) {
        Timber.i("Error :$errorMessage")
        repo.communityResponse.value = null
    }
}

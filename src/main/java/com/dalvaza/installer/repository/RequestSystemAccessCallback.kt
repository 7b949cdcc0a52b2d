/*
 * Reports the outcome of a system-access request to SupportRepo, through systemAccessResponse on
 * success and systemAccessError on failure, calling repo.setLoading() last in both.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * RequestSystemAccessCallback
 *
 * Callback to request access to a system
 */
class RequestSystemAccessCallback(private val repo: SupportRepo, private val context: Context) : ApiCallback<Any>() {

    override fun onSuccess(response: Any?, headers: Headers) {
        response as ResponseBody?
        Timber.i("Response Success..")
        // A null body publishes nothing, so systemAccessResponse keeps its earlier value.
        if (response != null) {
            repo.systemAccessResponse.value = true
        }
        repo.setLoading()
    }

    override fun onError(errorCode: Int, errorMessage: Any?, headers: Headers?) {
        Timber.i("Error :$errorMessage")
        // 404 and 422 both map to the site-not-found text; every other code gives the generic
        // access-failed text.
        when(errorCode){
            404 -> { repo.systemAccessError.value = context.getString(R.string.site_not_found)}
            422 -> {repo.systemAccessError.value = context.getString(R.string.site_not_found)}
            else -> { repo.systemAccessError.value = context.getString(R.string.request_system_access_failed)}
        }
        repo.setLoading()
    }
}

/*
 * Stores the ESUB status on the repo's envoy report and reports success; an error leaves the
 * report unchanged and reports failure.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.model.ESUBInfo
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

class ESUBStatusCallback(
    private val listener: CallCompleteListener<Any?>?,
    private val repo: EnvoySummaryRepo
) : ApiCallback<ESUBInfo>() {

    override fun onSuccess(response: ESUBInfo?, headers: Headers) {
        Timber.i("fetching ESUB Info success: $response")
        // A null body still overwrites the stored status and counts as success.
        repo.envoyReport?.esubStatus = response
        listener?.onComplete(true, null)
    }

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.d("fetchESUBStatus : Error - $code , $error")
        listener?.onComplete(false, null)
    }
}

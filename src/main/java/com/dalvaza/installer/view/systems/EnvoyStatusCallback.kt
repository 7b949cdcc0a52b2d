/*
 * Applies an envoy status response to a SelroBexBaseRepo and notifies up to two optional
 * listeners. On success it updates the repo's envoyStatus and isEnvoyEnlightenConnected values and
 * the SiteDataManager copy. On error it records an ENVOY error on the repo and clears the
 * connection flag to null. In both paths setLoading runs only when showLoader is true, and the
 * listeners are called last, after the state has been updated.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyStatus
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers
import timber.log.Timber

class EnvoyStatusCallback(
    private val showLoader: Boolean,
    private val repo: SelroBexBaseRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Boolean?>?,
    private val statusListener: SelroBexBaseRepo.StatusListener?
) :ApiCallback<EnvoyStatus>() {

    override fun onSuccess(response: EnvoyStatus?, headers: Headers) {
        with(repo) {
            envoyStatus.value = response
            // The connection flag is set only when the stored status is non-null, so a null
            // response leaves the flag's previous value in place.
            envoyStatus.value?.let { isEnvoyEnlightenConnected.value = it.isEnvoyConnectedToInternet() }
        }
        SiteDataManager.getInstance().envoyStatus = response
        if (showLoader){
            repo.setLoading()
        }
        callCompleteListener?.onComplete(true, true)
        statusListener?.onComplete(true)
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i( "Unable to fetch envoy status")
        Timber.i(response.toString())
        if (showLoader) {
            repo.setLoading()
        }

        repo.setError(
            errorMessage = context.getString(R.string.unable_to_get_envoy_status),
            exception = Exception(response?.toString()),
            errorShowType = ErrorShow.NONE,
            errorType = ErrorType.ENVOY
        )
        repo.isEnvoyEnlightenConnected.value = null
        callCompleteListener?.onComplete(false,false)
        statusListener?.onComplete(false)
    }

}

/*
 * Receives the Ensemble firmware update state from the Envoy, caches it in SiteDataManager and
 * passes it to the optional listener.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

import timber.log.Timber

class FetchFirmwareStateCallback(private val callCompleteListener: CallCompleteListener<EnsembleUpdateStateData>?): ApiCallback<EnsembleUpdateStateData>() {

    /**
     * An error leaves any previously cached firmware state untouched.
     */
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Unable to fetch firmware state ")
        callCompleteListener?.onComplete(false, null)
    }
    override fun onSuccess(response: EnsembleUpdateStateData?, headers: Headers) {
        Timber.i("firmware state  fetched successfully")
        // The value is cached before the listener is told, so a listener reading SiteDataManager
        // sees it. A null response sets the cache to null.
        SiteDataManager.getInstance().ensembleFirmwareInfo = response
        callCompleteListener?.onComplete(true, response)
    }
}

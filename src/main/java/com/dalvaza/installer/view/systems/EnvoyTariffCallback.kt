/*
 * Receives tariff details from the envoy, stores a deepCopy result in SiteDataManager and passes
 * the response to an optional listener. An error reports (false, null) and leaves the stored
 * tariff unchanged.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.api.TariffRequest
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers
import timber.log.Timber

class EnvoyTariffCallback(
    private val listener: CallCompleteListener<TariffRequest?>?
): ApiCallback<TariffRequest?>() {

    override fun onSuccess(response: TariffRequest?, headers: Headers) {
        Timber.i("Tariff details fetched from envoy")
        // A null response clears the stored tariff, because the safe call yields null.
        SiteDataManager.getInstance().envoyTariffRequest = response?.deepCopy()
        listener?.onComplete(true, response)
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Tariff details error[envoy] $response")
        listener?.onComplete(false, null)
    }
}

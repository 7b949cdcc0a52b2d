/*
 * Turns the Envoy upgrade URL API callback into a coroutine result. The suspended caller is
 * resumed with a four-entry list in the order default, ensemble, ensemble 6.1 and ensemble 7.0. It
 * gets null instead when the response is null or the call fails.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import com.dalvaza.installer.model.data.EnvoyUpgradeUrlResponse
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import okhttp3.Headers
import timber.log.Timber

class EnvoyUpgradeUrlCallback (
    private val continuation: Continuation<ArrayList<String?>?>,
    private val context: Context
): ApiCallback<EnvoyUpgradeUrlResponse>() {
    override fun onSuccess(response: EnvoyUpgradeUrlResponse?, headers: Headers) {
        val envoyUpgradeUrl = response
        if (envoyUpgradeUrl == null) {
            continuation.resume(null)
        } else {
            // Each base URL goes through DevPreferencesManager, which may replace it. The server
            // value is kept when the manager is unavailable or returns null. An absent field stays
            // null in its slot, so the positions never shift.
            var defaultUrl: String? = envoyUpgradeUrl.defaultUrl?.let {
                val domainPref = DevPreferencesManager.getInstance(context)
                domainPref?.getEnvoyFirmwareBaseUrl(it) ?: it
            }
            var ensembleUrl: String? = envoyUpgradeUrl.ensembleUrl?.let {
                val domainPref = DevPreferencesManager.getInstance(context)
                domainPref?.getEnvoyEnsembleFirmwareBaseUrl(it) ?: it
            }
            var ensemble61Url: String? = envoyUpgradeUrl.ensemble6Dot1Url?.let {
                val domainPref = DevPreferencesManager.getInstance(context)
                domainPref?.getEnvoyEnsemble6Dot1FirmwareBaseUrl(it) ?: it
            }
            var ensemble70Url: String? = envoyUpgradeUrl.ensemble7Dot0Url?.let {
                val domainPref = DevPreferencesManager.getInstance(context)
                domainPref?.getEnvoyEnsemble7Dot0FirmwareBaseUrl(it) ?: it
            }
            continuation.resume(arrayListOf(defaultUrl, ensembleUrl, ensemble61Url, ensemble70Url))
        }
    }

    /**
     * Failure resumes with null instead of throwing, so the caller sees it as a missing list.
     */
    override fun onError(responseCode: Int, error: Any?, headers: Headers?) {
        Timber.i("Firmware Download -- Failed to fetch Envoy Upgrade url -> $error")
        continuation.resume(null)
    }
}

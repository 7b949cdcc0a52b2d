/*
 * Turns the PEL settings response into one enabled flag, passes it to the optional listener and
 * then writes it to repo.isPelEnabled; any error reports false to both.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

class PelDataCallback(
    private val callCompleteListener: CallCompleteListener<Boolean>?,
    private val repo: LiveStatusRepo
) : ApiCallback<AggregatePelSettingsData.PelSettings>() {

    override fun onSuccess(response: AggregatePelSettingsData.PelSettings?, headers: Headers) {
        Timber.i("[Functional Test] Pel Data [Envoy] get success")
        // A null response or a null PEL field counts as disabled.
        val pelEnabled = response?.PEL ?: false
        // The second argument is the flag, not the call outcome, so a PelDataListener resumes with
        // false both when PEL is off and when the request fails.
        callCompleteListener?.onComplete(true, pelEnabled)
        repo.isPelEnabled.value = pelEnabled
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("[Functional Test] Pel Data [Envoy] get failed code : $code")
        callCompleteListener?.onComplete(false, false)
        repo.isPelEnabled.value = false
    }
}

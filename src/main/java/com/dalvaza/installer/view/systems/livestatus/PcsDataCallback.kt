/*
 * Turns the PCS data response into one enabled flag, passes it to the optional listener and then
 * writes it to repo.isPcsEnabled; any error reports false to both.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.core.data.envoy.PCSEnvoy
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

class PcsDataCallback(
    private val callCompleteListener: CallCompleteListener<Boolean>?,
    private val repo: LiveStatusRepo
) : ApiCallback<PCSEnvoy>() {

    override fun onSuccess(response: PCSEnvoy?, headers: Headers) {
        Timber.i("[Functional Test] Pcs Data [Envoy] get success")
        // A null response or a null pcsOffering counts as disabled.
        val pcsEnabled = response?.pcsOffering?.mPUAvoidance ?: false
        // The second argument is the flag, not the call outcome, so a PcsDataListener resumes with
        // false both when the flag is off and when the request fails.
        callCompleteListener?.onComplete(true, pcsEnabled)
        repo.isPcsEnabled.value = pcsEnabled
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("[Functional Test] Pcs Data [Envoy] get failed code : $code")
        callCompleteListener?.onComplete(false, false)
        repo.isPcsEnabled.value = false
    }
}

/*
 * Handles the generator-configuration request to the Envoy and notifies the listener after its
 * side effects. A failure records an Envoy error on the inventory repo and reports false with no
 * data. A success sets a generator-detected flag and reports true with the parsed response.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

import timber.log.Timber

class GeneratorDetectedCallback(private val inventoryRepo: EnvoyInventoryRepo, private val callCompleteListener: CallCompleteListener<GenConfigResponse>): ApiCallback<Any>() {

    override fun onError(code: Int, body: Any?, headers: Headers?) {
        inventoryRepo.setError(
            "Generator Config fetch is failed from Envoy",
            Exception(body?.toString()), ErrorShow.NONE, ErrorType.ENVOY)
        callCompleteListener.onComplete(false, null)
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        val genConfigResponse = body as GenConfigResponse?
        Timber.i("Successfully fetched Generator Config from envoy")
        // A generator counts as detected when the response names a manufacturer; a null response
        // or manufacturer gives false, and nothing is stored when no site is loaded.
        SiteDataManager.getInstance().site?.generatorDetectedAPMode = genConfigResponse?.manufacturer != null
        // Copied from the site, so it becomes null when no site exists; changing a field of the
        // current value does not notify LiveData observers.
        inventoryRepo.systemData.value?.generatorDetectedAPMode = SiteDataManager.getInstance().site?.generatorDetectedAPMode
        callCompleteListener.onComplete(true, genConfigResponse)
    }

}

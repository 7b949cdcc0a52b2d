/*
 * Sends the system's country code to the Envoy over its API client on an IO coroutine, then logs
 * the result and records an analytics event on success. The call is fire-and-forget: invoke
 * returns at once, and nothing waits for or cancels the launched coroutine.
 */
package com.dalvaza.installer.view.systems.provision.usecase

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.extensions.toJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class SendCountryCodeToEnvoyUseCase(private val context: Context) {

    operator fun invoke(system: EnSystem) {
        // Without a country code nothing is sent and no coroutine is started.
        val countryCode = system.country ?: return
        CoroutineScope(Dispatchers.IO).launch {
            val apiClient = EnvoyApiClientHelper.getClient(context)
            // A null client takes the same branch as no network, so a missing client and an
            // offline device log the same message.
            when (val result = apiClient?.sendCountryCode(hashMapOf("code" to countryCode))) {
                is ApiResult.Success -> {
                    Timber.i("sendCountryCodeToEnvoy success - ${toJson(result.data.response)}")
                    DalvazaEventManager.getInstance(context)?.logEvent(
                        "set_country_code_to_envoy",
                        DalvazaEventParam(result = "success", countryCode = countryCode)
                    )
                }
                is ApiResult.Failure -> Timber.i("sendCountryCodeToEnvoy failed - ${result.data.code}")
                is ApiResult.NoNetwork, null -> Timber.i("sendCountryCodeToEnvoy failed - no network")
            }
        }
    }
}

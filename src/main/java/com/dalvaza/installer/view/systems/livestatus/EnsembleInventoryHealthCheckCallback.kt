package com.dalvaza.installer.view.systems.livestatus

import android.content.Context
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.toUpCase
import okhttp3.Headers
import timber.log.Timber

/**
 * onResult is called after an error or after a non-empty response is processed.
 */
class EnsembleInventoryHealthCheckCallback(
    private val onResult: () -> Unit,
    private val repo: LiveStatusRepo,
    private val currentEnvoySerialNumber: String,
    private val context: Context
) : ApiCallback<List<EnsembleInventory>>() {

    override fun onError(errorCode: Int, response: Any?, headers: Headers?) {
        Timber.i("Ensemble inventory error : $errorCode")
        onResult()
    }

    override fun onSuccess(response: List<EnsembleInventory>?, headers: Headers) {
        // A null or empty response returns without calling onResult.
        if (response.isNullOrEmpty()) {
            Timber.i("Ensemble inventory response is null or empty")
            return
        }

        SiteDataManager.getInstance().ensembleInventory = response
        repo.checkEnchargeStateForHealthCheck(response, currentEnvoySerialNumber)

        response.forEach { solrovoInventory ->
            if (solrovoInventory.type?.toUpCase() == EnsembleInventory.DeviceType.SOLROVO.name) {
                // Every SOLROVO device writes the same preference, so the version of the last
                // device listed is kept.
                solrovoInventory.devices?.forEach { device ->
                    PreferencesManager.getInstance(context)?.setEssSolrovoVersionFromInventoryApi(device.version)
                }
            }
        }

        onResult()
    }
}

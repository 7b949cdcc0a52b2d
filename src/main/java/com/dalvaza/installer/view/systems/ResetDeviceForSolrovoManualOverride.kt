/*
 * Asks the Envoy API to reset the manual override for one device serial. On the main thread, it
 * then ends loading and publishes whether the reset succeeded.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun SelroBexBaseRepo.resetDeviceForSolrovoManualOverride(context: Context, solroVoSN: String) {
    val result = EnvoyApiWrapper.getInstance(context, systemData.value, currentEnvoySerialNumber.value)?.resetManualOverrideForSolrovo(solroVoSN)
    withContext(Dispatchers.Main) {
        // A missing wrapper, a null result or a failed result all count as failure.
        if (result?.isSuccess == true) {
            Timber.i("Error in reset the solrovo manual override: ${result?.getOrNull()}")
            setLoading()
            isSolrovoDeviceReset.value = true
        } else {
            Timber.i("Error in reset the solrovo manual override: ${result?.getOrNull()}")
            setLoading()
            isSolrovoDeviceReset.value = false
        }
    }
}

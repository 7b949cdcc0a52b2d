package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ErrorSubType
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.LoadingType
import com.dalvaza.installer.utils.DatabaseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the device list to the database when the update could not reach the server,
 * publishes the updated device and reports a network error.
 * @param ensembleDeviceType - Kind of change that was made
 * @param context - Context of the page
 * @param ensembleDeviceList - Devices to save; the system's devices of the changed kind are used when null
 * @param updatedDevice - Device that was changed
 */
internal suspend fun EnsembleRepo.saveUpdatedSystemDevices(
    ensembleDeviceType: String?,
    context: Context,
    ensembleDeviceList: List<EnsembleDevice>?,
    updatedDevice: EnsembleDevice
) {
    // Only encharge and solrovo changes have a system list to fall back on; any other kind falls
    // back to an empty list.
    val list = when (ensembleDeviceType) {
        "CHANGE_ENVOY_ENCHARGE" -> {
            systemData.value?.encharges ?: emptyList()

        }
            "CHANGE_ENVOY_SOLROVO", "SOLROVO_BACKUP" -> {
            systemData.value?.solroVo ?: emptyList()
        }
            else -> {
            emptyList()
        }
    }
    // A caller-supplied list takes priority over the system's own devices; the list is copied into
    // a new ArrayList before saving.
    DatabaseUtil().saveEnsembleDevicesToDB(
        context,
        systemData.value,
        ArrayList(ensembleDeviceList ?: list),
        false
    )

    // Publish the updated device on the main thread
    withContext(Dispatchers.Main) {
        // Set before the error is raised, so observers already see the changed device when the
        // network error arrives.
        currentDevice.value = updatedDevice
        isDeviceUpdated.value = true
    }

    // Both change-envoy kinds share one message but keep separate error subtypes and loading
    // types, so each screen can tell its own change apart.
    when (ensembleDeviceType) {
        "CHANGE_ENVOY_SOLROVO" -> {
            val networkErrorText = context.getString(R.string.envoy_changed_but_connection_error_will_sync_later)
            setError(
                networkErrorText,
                errorType = ErrorType.NETWROK,
                errorSubType = ErrorSubType.SOLROVO_CHANGE_ENVOY
            )
            setCustomLoading(type = LoadingType.CHANGE_ENVOY_SOLROVO)
        }

        "CHANGE_ENVOY_ENCHARGE" -> {
            val networkErrorText = context.getString(R.string.envoy_changed_but_connection_error_will_sync_later)
            setError(
                networkErrorText,
                errorType = ErrorType.NETWROK,
                errorSubType = ErrorSubType.ENCHARGE_CHANGE_ENVOY
            )
            setCustomLoading(type = LoadingType.CHANGE_ENVOY_ENCHARGE)
        }
        else -> {
            // Solrovo backup and unknown kinds take this generic path, and the loading type is
            // reset to none.
            val networkErrorText = context.getString(R.string.network_down_changes_will_sync_later)
            setError(networkErrorText, errorType = ErrorType.NETWROK)
            setCustomLoading(type = LoadingType.NONE)
        }
    }
}

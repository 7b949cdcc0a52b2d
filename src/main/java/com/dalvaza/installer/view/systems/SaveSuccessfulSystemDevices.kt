package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.core.data.envoy.DERDetails
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.LoadingType
import com.dalvaza.installer.utils.ApiKeys
import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.utils.DatabaseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the system's devices of the changed kind to the database after a successful update
 * and publishes the result.
 * @param ensembleDeviceType - Kind of change that was made
 * @param context - Context of the page
 * @param updatedDevice - Device that was changed
 * @param derMapping - DER mapping of the solrovo, if any
 * @param response - System returned by the server
 */
internal suspend fun EnsembleRepo.saveSuccessfulSystemDevices(
    ensembleDeviceType: String?,
    context: Context,
    updatedDevice: EnsembleDevice,
    derMapping: DER?,
    response: EnSystem?
) {
    // Unlike the offline path, no caller list can override this; the system's current devices of
    // the changed kind are always saved.
    val listToSave = when (ensembleDeviceType) {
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

    // The final true flag differs from the false used when the server could not be reached.
    DatabaseUtil().saveEnsembleDevicesToDB(context, systemData.value, ArrayList(listToSave), true)

    // Publish the result on the main thread
    withContext(Dispatchers.Main) {
        // Every update here runs on the main thread, which the value assignments on currentDevice,
        // solrovoDerDetails and isDeviceUpdated rely on.
        currentDevice.value = updatedDevice
        // A null mapping clears any earlier DER details instead of leaving them in place.
        solrovoDerDetails.value = derMapping?.let { DERDetails(it) }
        // Each kind pairs its loading type with a matching API key and message; an unknown kind
        // resets loading and posts success with the response alone.
        when (ensembleDeviceType) {
            "CHANGE_ENVOY_ENCHARGE" -> {
                setCustomLoading(type = LoadingType.CHANGE_ENVOY_ENCHARGE)
                val msg = context.getString(R.string.envoy_changed_successfully)
                changeEnvoyEnchargeSolrovoApiState.postValue(
                    ApiState.success(response, ApiKeys.CHANGE_ENVOY_ENCHARGE, msg)
                )
            }

            "CHANGE_ENVOY_SOLROVO" -> {
                setCustomLoading(type = LoadingType.CHANGE_ENVOY_SOLROVO)
                val msg = context.getString(R.string.envoy_changed_successfully)
                changeEnvoyEnchargeSolrovoApiState.postValue(
                    ApiState.success(response, ApiKeys.CHANGE_ENVOY_SOLROVO, msg)
                )
            }

            "SOLROVO_BACKUP" -> {
                setCustomLoading(type = LoadingType.SOLROVO_BACKUP_TYPE)
                val msg = context.getString(R.string.solrovo_backup_type_changed_successfully)
                changeEnvoyEnchargeSolrovoApiState.postValue(ApiState.success(response, ApiKeys.SOLROVO_BACKUP_TYPE, msg))
            }
            else -> {
                setCustomLoading(type = LoadingType.NONE)
                changeEnvoyEnchargeSolrovoApiState.postValue(ApiState.success(response))
            }
        }
        // Set last, after the API state has been posted, so isDeviceUpdated is raised only once
        // the device and result are in place.
        isDeviceUpdated.value = true
    }
}

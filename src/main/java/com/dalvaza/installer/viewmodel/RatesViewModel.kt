/*
 * Handles rate-plan and battery storage settings for a system, keeping its state in a RatesRepo.
 * Changes go two ways. setTariff saves a tariff to the cloud API when online, or writes it with
 * derived storage settings to the local database when offline. sendBatteryStorageToEnvoy converts
 * the storage mode to the Envoy's names and sends it directly. checkSelroBex records whether the
 * phone is on an Envoy access point, and isLoading and networkError in the repository report
 * progress and messages to the UI.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.StorageSettings
import com.dalvaza.installer.model.data.Tariff
import com.dalvaza.installer.model.data.TariffRequest
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.repository.RatesRepo
import com.dalvaza.installer.repository.SendBatteryStorageToEnvoyCallback
import com.dalvaza.installer.repository.SetTariffCallback
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnvoyHelper

class RatesViewModel(application: Application) :
    SelroBexBaseViewModel<RatesRepo>(application, RatesRepo()) {
    val repo get() = repository

    /**
     * Captured once from the repo getter at construction; the two properties below alias the
     * repository's battery flags.
     */
    private val ratesRepo = repo
    var isBatteryConfigChanged = ratesRepo.isBatteryConfigChanged
    var isBatteryConfigUpdatedToEnvoy = ratesRepo.isBatteryConfigUpdatedToEnvoy

    fun checkSelroBex(envoys: List<Envoy>?) {
        // True whenever checkAPMode finds an access-point Envoy in the given list, false when it
        // returns null.
        ratesRepo.isPhoneEnvoyConnected.value = EnvoyHelper.checkAPMode(getApplication(), envoys) != null
    }

    fun fetchEnvoyData(refreshRates: Boolean = true) {
        // Null is passed as the repository fetch's second argument; refreshRates defaults to true.
        ratesRepo.fetchEnvoyData(getApplication(), null, refreshRates)
    }

    // This is used to update the battery config
    fun updateBatteryConfig(system: EnSystem, energyOnly: Boolean, reason: String?, sentToEnvoy: Boolean) {
        // Looks at the periods of the first tariff day
        if(system.tariff?.seasons?.isNotEmpty() == true &&
            system.tariff?.seasons?.get(0)?.days?.isNotEmpty() == true &&
            system.tariff?.seasons?.get(0)?.days?.get(0)?.periods?.size?:0 > 0){
        }

        // Battery settings are derived from the system before the repository update, so the logged
        // usage and percentage reflect the values being applied.
        val settings = ratesRepo.getBatterySettings(system)
        DalvazaEventManager.getInstance(getApplication())?.logEvent("battery_config_set",
            DalvazaEventParam(usage = settings.usage, percentage = settings.batteryBackupPercentage))
        ratesRepo.updateBatteryConfig(getApplication(), system, energyOnly, sentToEnvoy)
    }

    // API call to send the updated battery settings to Envoy
    fun sendBatteryStorageToEnvoy(tariffRequest: Tariff) {
        val context: Application = getApplication()
        // The original reserved level and mode are captured before tariffRequest is changed below,
        // and are handed to the callback alongside the converted request.
        val reserved = tariffRequest.storageSettings?.reserved_soc
        val mode = tariffRequest.storageSettings?.mode
        // If mode is backup only change reserved to 100%
        if (tariffRequest.storageSettings?.mode == "backup_only") {
            // This changes the caller's Tariff object itself, not a copy.
            tariffRequest.storageSettings?.reserved_soc = 100f
        }
        // Send mode to Envoy based on the value
        val envoyMode = when (tariffRequest.storageSettings?.mode) {
            "economy",
            "cost_savings" -> "economy"
            "backup",
            "backup_only" -> "backup"
            else -> "self-consumption"
        }
        // Replaces the app's mode name with the Envoy's: e.g. cost_savings becomes economy,
        // backup_only becomes backup with reserved_soc already 100, and null or any other value
        // becomes self-consumption.
        tariffRequest.storageSettings?.mode = envoyMode
        ratesRepo.isLoading.value = true
        EnvoyApiClientHelper.getClient(context)
            ?.setTariff(TariffRequest(tariffRequest))
            ?.enqueue(SendBatteryStorageToEnvoyCallback(ratesRepo, tariffRequest, context, reserved, mode))
    }

    // Saves the tariff online, or locally when the device is offline
    fun setTariff(system: EnSystem, listener: RatesRepo.OnResultListener) {
        val context: Application = getApplication()
        // Without a tariff nothing is logged, sent or stored, and the listener is not called.
        val tariff = system.tariff ?: return
        DalvazaEventManager.getInstance(context)?.logEvent("tariff_set",
            DalvazaEventParam.from(tariff))
        if (NetworkUtility.isDeviceOnLine(context)) {
            ratesRepo.isLoading.value = true
            // Online, loading is shown and SetTariffCallback receives the system and listener to
            // handle the reply.
            OAuthApiClientHelper.getInstance(context)
                ?.setTariff(system.systemId, TariffRequest(tariff))
                ?.enqueue(SetTariffCallback(context, ratesRepo, system, context, listener))
        } else {

            // Looks at the periods of the first tariff day
            system.tariff?.seasons?.isNotEmpty()?.takeIf { it }?.apply {
                system.tariff?.seasons?.get(0)?.days?.isNotEmpty()?.takeIf { it }?.apply {
                    system.tariff?.seasons?.get(0)?.days?.get(0)?.periods?.size?.takeIf { size -> size > 0 }?.apply {

                    }
                }
            }

            val settings = 	ratesRepo.getBatterySettings(system)
            system.tariff?.run {
                // Offline, storage settings are rebuilt from the repository's battery settings,
                // with the backup percentage converted to Float, before the system is stored.
                storageSettings = StorageSettings(
                    settings.usage,
                    settings.batteryBackupPercentage?.toFloat()
                )
            }
            // Marks the system as changed while offline before it is written to the database.
            system.updatedOffline = true
            DatabaseUtil.UpdateRares(
                DatabaseHelper.getInstance(context), listOf(system),
                10, ratesRepo
            ).execute()
            ratesRepo.isLoading.value = false
            // The saved-locally message goes out through networkError, the same field used for
            // network failures.
            ratesRepo.networkError.value = context.getString(R.string.config_saved)
        }
    }
}

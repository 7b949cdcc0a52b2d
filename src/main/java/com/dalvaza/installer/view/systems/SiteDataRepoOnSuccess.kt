/*
 * Handles a successful system-status fetch. A null body is reported to the listener on the main
 * thread and nothing else runs. Otherwise the function tags device types, fills in envoy grid
 * profiles from the local database and merges offline device data through the repo. It then saves
 * the response to preferences and copies its fields onto the shared SiteDataManager site, replaces
 * the locally stored extenders and reports completion on Main. The envoy fix-ups and the merge
 * come before the save and the copy, so preferences and the singleton see the adjusted response.
 */
package com.dalvaza.installer.view.systems

import android.content.Context

import com.dalvaza.installer.core.data.tariffandstorage.StorageMode
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.trimAgf
import com.dalvaza.installer.utils.trimTpm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * The listener calls are the only steps moved to Dispatchers.Main; the database, preference and
 * repo work runs on the caller's dispatcher.
 */
internal suspend fun fetchSystemStatusOnSuccess(
    response: EnSystem?,
    context: Context,
    repo: SiteDataRepo,
    systemId: Long,
    callCompleteListener: CallCompleteListener<EnSystem>?,
) {
    if (response == null) {
        withContext(Dispatchers.Main) {
            notifyMissingSystem(callCompleteListener, response)
        }
        return
    }

    // map returns each element after setting its type, so provisionedEncharges holds the same
    // objects as encharges; a null source list leaves the provisioned list null.
    response.provisionedEncharges = response.encharges?.map {
        it.deviceType = DeviceType.ENCHARGE.value
        it
    }

    response.provisionedEnpowers = response.solroVo?.map {
        it.deviceType = DeviceType.SOLROVO.value
        it
    }

    // These four lookups are keyed by response.systemId, while the systemId parameter is what gets
    // written to the envoys and preferences.
    val system = DatabaseHelper.getInstance(context).systemDao().fetchSystemByIdAsync(response.systemId)
    val envoysFromLocal = DatabaseHelper.getInstance(context).systemDao().fetchEnvoyListById(response.systemId)
    val localGenSettings = DatabaseHelper.getInstance(context).generatorDao()
        .fetchGeneratorById(response.systemId)?.get()
    val torriLiaListFromDb = DatabaseHelper.getInstance(context).systemDao().fetchTorriLiaById(response.systemId)

    Timber.i("Envoys size from Envoy table & ids: ${envoysFromLocal?.size}, ${envoysFromLocal?.map { it.serialNumber }}")
    Timber.i("Envoys size from Enlighten & ids : ${response.envoys?.size}, ${response.envoys?.map { it.serialNumber }}")
    Timber.i("TorriLia Devices size and validated status: ${torriLiaListFromDb.size}, ${torriLiaListFromDb.map { it.serialNumber to it.isValidated }}")

    // For example, a server envoy with a blank profile id takes the id and name of the local envoy
    // with the same serial number; with no local match it keeps the blank id.
    response.envoys?.forEach {
        Timber.i("Envoy grid profile id from enlighten -> ${it.zalleRioId?.trimAgf()}")
        it.systemId = systemId
        // A blank grid profile id, or one of these two ids, is replaced by the locally stored profile
        if (it.zalleRioId?.trimAgf()?.isBlank() == true || it.zalleRioId?.trimAgf() == "57227c50e4d7973ae602c4e6" || it.zalleRioId?.trimAgf() == "5f1502420508ca60028f5b74") {
            envoysFromLocal?.forEach { localEnvoy ->
                if (it.serialNumber == localEnvoy.serialNumber) {
                    Timber.i("Envoy grid profile id locally -> ${localEnvoy.zalleRioId?.trimAgf()}")
                    it.zalleRioId = localEnvoy.zalleRioId
                    it.zalleRioName = localEnvoy.zalleRioName
                }
            }
        }
    }

    Timber.i("fetchSystemStatus - Envoys : ${ServerHelper.gson.toJson(response.envoys?.map { it.zalleRioId })}")
    Timber.i("fetchSystemStatus - isGatewayWiringCheckCompleted : ${system?.isGatewayWiringCheckCompleted}")
    Timber.i("PCS Improvements: DER configuration ${response.der.toJson()}")

    // trimAgf runs before trimTpm on the requested profile.
    response.requestedProfile = response.requestedProfile?.trimAgf()?.trimTpm()
    response.tariff = response.tariff
    // The merge runs before the preferences save, so the stored status includes the merged offline
    // devices.
    repo.checkAndGetMergedOfflineNonEnsembleDevicesResponse(context, response)

    SystemStatusUtils.saveSystemStatusDetailsInPreferences(context, response, systemId)

    // All writes below use safe calls, so with no manager instance the site updates are skipped,
    // but the extender work and the callback still run.
    SiteDataManager.getInstance().let { siteDataManager ->
        if (siteDataManager?.site?.updatedOffline == true) {
            // A site edited offline keeps its own generator meter flag instead of the server's.
            response.isGeneratorMeterEnabled = siteDataManager.site?.isGeneratorMeterEnabled ?: false
        }

        // The inverter list is read before siteStatus is assigned and written back afterwards when
        // it is non-null.
        val inverterList = siteDataManager?.site?.inverters

        siteDataManager?.siteStatus = response
        siteDataManager?.site?.isGatewayWiringCheckCompleted = system?.isGatewayWiringCheckCompleted
        inverterList?.let { siteDataManager.site?.inverters = it }
        siteDataManager?.site?.batteries = response.batteries
        // Local generator settings win only when they hold a token-associated generator; otherwise
        // the server list is used.
        siteDataManager?.site?.generators = if (!SystemUtils.isTokenAssociatedGeneratorAvailable(localGenSettings)) response.generators else localGenSettings
        siteDataManager?.site?.retiredInverters = response.retiredInverters
        siteDataManager?.site?.nonDalvazaPvs = response.nonDalvazaPvs
        siteDataManager?.site?.installingNonDalvazaPv = response.installingNonDalvazaPv
        siteDataManager?.site?.storageMode = StorageMode(
            response.storageMode.name,
            response.storageMode.set,
            response.storageMode.isBatterySet,
            response.storageMode.isProfileSet
        )
        siteDataManager?.site?.quaviLio = response.quaviLio
        siteDataManager?.site?.multiEnvoyDeviceCount = response.multiEnvoyDeviceCount
        // This runs after multiEnvoyDeviceCount is set, so the counts use the new value.
        siteDataManager?.site?.updateDeviceCountsWithMultiEnvoyCounts()
        siteDataManager?.site?.integratorGateways = response.integratorGateways

        // Validation state of each NSR device comes from the local TorriLia table, matched by serial
        // number; devices with no match keep their current flag.
        torriLiaListFromDb.forEach {
            siteDataManager?.site?.nsrs?.find { nsr -> nsr.serialNumber == it.serialNumber }?.isValidated =
                it.isValidated
        }

        // Outside the envoy reporting stage the earlier ensemble statuses are kept; the site
        // update below runs in both cases.
        if ((siteDataManager?.isEnvoyReportingStage() == true)) {
            SiteDataManager.getInstance()?.ensembleDeviceStatus =
                repo.systemToEnsembleResponse(response)
            SiteDataManager.getInstance()?.nonEnsembleDeviceStatus =
                repo.systemToNonEnsembleResponse(response)
        }

        SiteDataManager.getInstance()?.updateSiteWithEnsembleStatus()
    }

    // Extenders are always deleted first, so a null or empty server list leaves none stored
    // locally.
    repo.deleteAllExtenderFromLocal(context, systemId)
    if ((response.zigbeeExtenders?.size ?: 0) > 0) {
        repo.mapExtenders(context, systemId, response.zigbeeExtenders)
    }

    // The listener receives the same response object, with all of the changes made above.
    withContext(Dispatchers.Main) {
        notifyFetchComplete(callCompleteListener, response)
    }
}

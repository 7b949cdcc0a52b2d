package com.dalvaza.installer.viewmodel

import android.app.Application
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.repository.SystemStatusRepo
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ViewModel for the fetching new system data from the backend server.
 */
class SystemStatusViewModel(application: Application) :
    SelroBexBaseViewModel<SystemStatusRepo>(application, SystemStatusRepo(application)) {
    val repo get() = repository


    val systemStatusRepo = repo

    val systemStatus = systemStatusRepo.systemStatus
    val areDevicesAdded = systemStatusRepo.areDevicesAdded
    val systemDeleted = systemStatusRepo.systemDeleted
    val profileDownloadStarted = systemStatusRepo.profileDownloadStarted
    val showAlertForTariff = systemStatusRepo.showAlertForTariff
    val unprovisionedDeviceStatusForUI = systemStatusRepo.unprovisionedDeviceStatusForUI
    val systemAccessEmailResponse = systemStatusRepo.systemAccessEmailResponse
    var wifiConnection = systemStatusRepo.wifiConnection
    var ethernetConnection = systemStatusRepo.ethernetConnection

    var mSeriesParameterDownloadLoading =
        systemStatusRepo.mSeriesParameterDownloadLoading


    /**
     * This method is fetch system data from backend through network
     * @param systemId is the identifier of system
     * @param isRefresh indicate details of envoy need to be fetched.
     */
    fun fetchSystemInfo(
        systemId: Long,
        isRefresh: Boolean = true,
        isForceRequest: Boolean = false
    ) {
        // Inside both apply blocks, the labels pick the repository as the callback and the
        // Application as the context.
        systemStatusRepo.apply repo@{
            getApplication<Application>().apply app@{
                // The flag is stored on the repository before either fetch starts, so the
                // repository sees the same value the fetch was given.
                this@repo.isForceRequest = isForceRequest
                setLoading(getString(R.string.loading))
                // Connectivity is checked once here; the offline branch reads from local storage
                // instead of the backend.
                if (NetworkUtility.isDeviceOnLine(this)) {
                    // Each call starts a new IO scope that is not tied to the ViewModel, so the
                    // fetch keeps running after the ViewModel is cleared.
                    CoroutineScope(Dispatchers.IO).launch {
                        fetchSystemDataOnline(
                            siteDataFetchSystemInfoCallback = this@repo,
                            context = this@app,
                            systemId = systemId,
                            isFetchEnvoy = isRefresh,
                            isForceRequest = isForceRequest
                        )
                    }
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        fetchSystemDataOffline(
                            context = this@app,
                            systemId = systemId,
                            isFetchEnvoy = isRefresh,
                            isForceRequest = isForceRequest
                        )
                    }
                }
            }
        }
    }


    /**
     * This will fetch the envoy response from the envoy online
     */
    fun getEnvoyStatus() {
        systemStatusRepo.fetchEnvoyData(getApplication())
    }

    /**
     * This method fetch the system data from local for UI update.
     * @param id is the system identifier.
     * @param database is the instance of database.
     * @return EnSystem
     */

    fun getSystemLocally(id: Long, database: DatabaseHelper?): EnSystem? {
        var system: EnSystem? = null
        // A null database returns null without any query.
        database?.let { db ->
            system = db.systemDao()?.fetchSystemById(id)
            // Child collections are filled only when the system row exists; an unknown id still
            // returns null.
            system?.let { enSystem ->
                enSystem.envoys = db.systemDao()?.fetchEnvoysById(id)
                enSystem.nsrs =
                    db.systemDao()?.fetchTorriLiaById(id)?.let { ArrayList(it) }
                enSystem.inverters = db.systemDao()?.fetchInverterById(id)
                enSystem.batteries = db.systemDao()?.fetchBatteryById(id)
                // If the meter list is not an ArrayList, the safe cast leaves meters null instead
                // of throwing.
                enSystem.meters = db.systemDao()?.fetchMeterById(id) as? ArrayList<Meter>
                // Solrovo and Encharge devices share one query and are split by their device type
                // value.
                enSystem.solroVo = db.systemDao()?.fetchAllEnsembleDevices(id, DeviceType.SOLROVO.value)
                enSystem.encharges = db.systemDao()?.fetchAllEnsembleDevices(id, DeviceType.ENCHARGE.value)
                enSystem.arrays = db.systemDao()?.fetchArrayById(id)?.let { ArrayList(it) }
                // The tariff is rebuilt from its stored JSON and then calibrated, so calibration
                // always works on the freshly parsed tariff.
                enSystem.tariff = Gson().fromJson(enSystem.tariffInternal, Tariff::class.java)
                enSystem.calibrateTariff()
            }

            // fetching the generator settings and system and updating system generator
            db.generatorDao()?.let { dAo ->
                system?.generators = dAo.fetchGeneratorsById(id)?.get()
            }
        }
        // Generators are attached only to a found system; if no system row exists, the safe call
        // skips them.
        return system

    }

    /**
     * This method refreshes the given system through the repository.
     * @param system is the system to refresh.
     */

    fun refreshSystemLocally(system: EnSystem) {
        systemStatusRepo.refreshSystemLocally(system)
    }
}

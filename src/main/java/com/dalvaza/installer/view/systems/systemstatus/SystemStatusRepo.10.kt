package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.SiteDataRepo

import java.util.Locale

import timber.log.Timber

class SystemStatusRepo(private val context: Context) : SiteDataRepo() {
    var systemStatus = MutableLiveData<ArrayList<SystemStatus>>()
        private set

    fun getDeviceStatusList(
        systemData: EnSystem?, connectedEnvoySerialNumber: String?, envoyIndex: Int
    ): MutableList<SystemSubStatus> {
        val subStatusList = mutableListOf<SystemSubStatus>()
        val microInverters = systemData?.inverters
        val batteries = systemData?.batteries
        val solroVo = systemData?.solroVo
        val encharges = systemData?.encharges
        val quaviLio = systemData?.quaviLio?.scanned
        val generators = systemData?.generators
        val qRelays = systemData?.nsrs
        val extenders = systemData?.extenders
        var envoyIndexLocal = envoyIndex
        var invTotalCount = 0
        // Each count lambda also bumps a separate total, so one pass gives both "normal" and "in
        // scope". A device is in scope when, in AP mode, its AP-mode envoy serial matches the
        // connected envoy, or otherwise when its envoyRefId equals the requested index. Devices
        // matched by serial are judged with isNormal(true) or isDiscovered rather than
        // isNormal(false).
        val invNormalCount = microInverters?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (it.apModeData.envoySerialNumber != null && it.apModeData.envoySerialNumber == connectedEnvoySerialNumber) {
                    // In AP mode a microinverter on the connected envoy is reported normal once
                    // discovered, not by its normal status.
                    invTotalCount++
                    return@count it.isDiscovered
                }else if (it.envoyRefId == envoyIndexLocal) {
                    invTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            } else {
                if (it.envoyRefId == envoyIndexLocal) {
                    invTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }

        var batTotalCount = 0
        val batNormalCount = batteries?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (it.apModeData.envoySerialNumber != null && it.apModeData.envoySerialNumber == connectedEnvoySerialNumber) {
                    batTotalCount++
                    return@count it.isNormal(true)
                }else if (it.envoyRefId == envoyIndexLocal) {
                    batTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            } else {
                if (it.envoyRefId == envoyIndexLocal) {
                    batTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }

        var solrovoTotalCount = 0
        // Solrovo, Encharge and load control kits are only counted for envoy index 0, never for
        // other envoys, because these devices are not filtered by envoyRefId.
        val solrovoNormalCount = solroVo?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (it.apModeData.envoySerialNumber != null && it.apModeData.envoySerialNumber == connectedEnvoySerialNumber) {
                    solrovoTotalCount++
                    return@count it.isNormal(true)
                }else if (envoyIndexLocal == 0) {
                    solrovoTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            } else {
                if (envoyIndexLocal == 0) {
                    solrovoTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }

        var enchargeTotalCount = 0
        val enchargeNormalCount = encharges?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (it.apModeData.envoySerialNumber != null && it.apModeData.envoySerialNumber == connectedEnvoySerialNumber) {
                    enchargeTotalCount++
                    return@count it.isNormal(true)
                }else if (envoyIndexLocal == 0) {
                    enchargeTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            } else {
                if (envoyIndexLocal == 0) {
                    enchargeTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }

        var lckTotalCount = 0
        // This must run after solrovoNormalCount is computed, since the AP-mode branch reads it.
        // For example, with 2 kits and 1 normal Solrovo, both kits count as normal (2 of 2); with
        // 0 normal Enpowers, the result is 0 of 2.
        val lckNormalCount = quaviLio?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (envoyIndexLocal == 0) {
                    lckTotalCount++
                    // In AP mode a load control kit counts as normal when any Solrovo is normal
                    return@count (solrovoNormalCount ?: 0) > 0
                } else {
                    return@count false
                }
            } else {
                if (envoyIndexLocal == 0) {
                    lckTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }
        var genNormalCount = 0
        var genTotalCount = 0
        // A non-null generator list is shown as a single row with a total of 1, whatever its size.
        // This only happens for envoy index 0.
        if (generators != null) {
            if (envoyIndexLocal == 0) {
                genNormalCount = if( isPhoneEnvoyConnected.value == true) SystemUtils.normalCountInAPModeForGenerator else SystemUtils.getNormalCountForGenerator(systemData?.generatorDetected)
                genTotalCount = 1
            } else {
                genTotalCount = 0
            }
        }

        var torriLiaTotalCount = 0
        val torriLiaNormalCount = qRelays?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (it.apModeData.envoySerialNumber != null && it.apModeData.envoySerialNumber == connectedEnvoySerialNumber) {
                    torriLiaTotalCount++
                    return@count it.isNormal(true)
                } else if (it.envoyRefId == envoyIndexLocal) {
                    torriLiaTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            } else {
                if (it.envoyRefId == envoyIndexLocal) {
                    torriLiaTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }

        var extNormalCount = 0
        var extTotalCount = 0
        // Extenders are only counted for envoy index 0. The total comes from SystemUtils rather
        // than the list size.
        if (extenders != null) {
            if (envoyIndexLocal == 0) {
                extTotalCount = SystemUtils.getExtenderCount(extenders)
                extNormalCount = if (isPhoneEnvoyConnected.value == true) SystemUtils.normalCountInAPModeForExtender else SystemUtils.getNormalDetectedCountForExtender(extenders)
            } else {
                extTotalCount = 0
            }
        }

        val envoys = systemData?.envoys
        // The per-device filters above have already used the caller's envoyIndex; this
        // reassignment only takes effect for code after it. The fallback is 0 when no envoy
        // matches the current serial number.
        var selectedEnvoy = envoys?.firstOrNull { it.serialNumber == currentEnvoySerialNumber.value }
        envoyIndexLocal = selectedEnvoy?.envoyRefId ?:0

        // A category is added only when at least one device was in scope. If the total is
        // non-zero, the list was non-null, so the normal count is non-null and the !! cannot fail
        // here. Rows are added in a fixed display order, which differs from the order the counts
        // are computed.
        if (invTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus(invNormalCount!!,
                invTotalCount,context.getString(R.string.microinverter)
            )
        )

        if (torriLiaTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus(torriLiaNormalCount!!,
                torriLiaTotalCount,context.getString(R.string.q_relay)
            )
        )

        if (solrovoTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus( solrovoNormalCount!!, solrovoTotalCount,  context.getString(
                R.string.solrovo
            )))

        if (enchargeTotalCount != 0) subStatusList.add(
                getDeviceStatusListSystemSubStatus(enchargeNormalCount!!,
                enchargeTotalCount,context.getString(R.string.encharge)))

            if (extTotalCount != 0) subStatusList.add(
                getDeviceStatusListSystemSubStatus( extNormalCount, extTotalCount,
                    context.getString(
                        R.string.extender
                    )
                )
            )

        if (genTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus( genNormalCount,
                genTotalCount, context.getString(
                    R.string.generator
                )
            )
        )

        if (lckTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus(lckNormalCount!!,
                lckTotalCount,context.getString(R.string.load_control_kit)
            )
        )

        if (batTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus(batNormalCount!!,
                batTotalCount,context.getString(R.string.ac_batteries)
            )
        )

        return subStatusList

    }

    /**
     * The caller's showLoader is ignored and true is always passed to the parent. The wrapper
     * refreshes connections from the latest envoyStatus before forwarding the result, then clears
     * loading.
     */
    override fun getEnvoyStatus(context: Context, statusListener: SelroBexBaseRepo.StatusListener?, showLoader: Boolean, callCompleteListener: CallCompleteListener<Boolean>?) {
        super.getEnvoyStatus(context, object:SelroBexBaseRepo.StatusListener{
            override fun onComplete(isSuccess: Boolean) {
                envoyStatus.value?.let {
                    getConnections(context, it)
                }
                statusListener?.onComplete(isSuccess)
                setLoading()
            }
        }, true,callCompleteListener)
    }

    fun getFunctionalValidationStatus(system: EnSystem): Boolean {
        return SystemStatusUtils.isFunctionalTestingComplete(context, system)
    }

    /**
     * The function returns true only when the first meter of the given type has a status that,
     * uppercased with Locale.ROOT, names one of the listed EnStatus values. A missing system,
     * meter or status returns false. An unknown status string makes valueOf throw; that is logged
     * and the result stays false.
     */
    fun isMeterEnabled(meterType : String): Boolean {
        var isMeterEnabled = false
        systemData.value?.let { enSystem ->
            enSystem.meters?.let { meters ->
                val consumptionMeter = meters.firstOrNull {
                    it.type == meterType
                }
                consumptionMeter?.let { meter ->
                    meter.status?.let { enginestatus ->
                        try {
                            var meterStatus = EnStatus.valueOf(enginestatus.uppercase(Locale.ROOT))
                            isMeterEnabled = !(meterStatus != EnStatus.NORMAL
                                    && meterStatus != EnStatus.ENABLED
                                    && meterStatus != EnStatus.P_CT_MEASURE
                                    && meterStatus != EnStatus.P_STORAGE_MEASURE
                                    && meterStatus != EnStatus.C_STORAGE_MEASURE
                                    && meterStatus != EnStatus.C_CT_MEASURE)
                            Timber.i("Consumption meter enabled : $isMeterEnabled")
                        } catch (e: Exception) {
                            Timber.i("Meter status : $enginestatus")
                        }
                    }
                }
            }
        }

        return isMeterEnabled
    }

    /**
     * postValue applies asynchronously, so systemData.value may still hold the old system when
     * updateSystemStatusAsync starts.
     */
    fun refreshSystemLocally(system: EnSystem) {
        systemData.postValue(system)
        updateSystemStatusAsync()
        fetchEnvoyData(context)

    }

    /**
     * This uses the cached site from SiteDataManager and sets the value synchronously. The caller
     * must be on the main thread for setValue. A null site leaves everything unchanged.
     */
    fun refreshSystemStatus() {
        SiteDataManager.getInstance().site?.let {
            systemData.value = it
            updateSystemStatusAsync()
        }

    }

    fun setEssUpdateStatus(context: Context?) {
        context?.let {
            val preferencesManager =  PreferencesManager.getInstance(it)
            preferencesManager?.let {
                val site = SiteDataManager.getInstance().site
                // A null site produces the key "null", because toString is called on a nullable
                // value.
                preferencesManager.setESSUpdateStatusForSite(site?.systemId.toString(), SystemStatusUtils.getEssStatus(context))
            }
        }



    }

    /**
     * DatabaseHelper is reached without switching threads, so the calling thread determines where
     * the DAO update runs. A null list skips the update; an empty list is still passed through.
     */
    fun updateEnsembleDeviceLocally(devices: List<EnsembleDevice>?) {
        val systemDatabase = DatabaseHelper.getInstance(context)
        val systemDao = systemDatabase.systemDao()
        if (devices != null) {
            systemDao.updateEnsembleDevice(devices)
        }
    }
}

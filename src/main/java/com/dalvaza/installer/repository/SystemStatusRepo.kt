/*
 * Builds and refreshes the ordered list of setup steps for one solar system and publishes it
 * through the systemStatus LiveData. Each step is a SystemStatus with a step number, a state and
 * optional sub-status rows. getSystemStatus reads the step names and default messages from string
 * arrays, removes steps that do not apply, and hands each remaining step to an update method. That
 * method derives the step's state from systemData, the phone's Envoy connection, gated feature
 * flags, the local database and downloaded files. Envoy connection, inventory fetch, database load
 * and local refresh all end by rebuilding the list, so a data change reaches the UI only through
 * another getSystemStatus call. The provisioning counters and initialDeviceStatus are fields that
 * outlive a single build, and the list positions rely on the string arrays following the order of
 * Screen.values().
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.GridProfilesDownloader
import com.dalvaza.installer.utils.IQ7GHelper
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.utils.service.SiteDataManager
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/*
* class is a View model to communicate with UI fragment
* */
class SystemStatusRepo(internal val context: Context) : SiteDataRepo() {
    /**
     * Keys into the meter label map built in getSystemStatus, compared against each meter's type
     * string; only the entries under these keys are shown as rows, so a meter with any other type
     * string is recorded but never displayed.
     */
    internal val PRODUCTION = "production"
    internal val CONSUMPTION = "consumption"
    /**
     * Extra map key with no matching meter type; it is filled only when the generator feature is
     * allowed and the site lists generators, and its label is derived from the consumption label.
     */
    private val GENERATOR = "generator"
    var isForceRequest = false
    /**
     * Published step list; every rebuild assigns a new ArrayList instead of changing the old one,
     * so observers receive each rebuild as a new value.
     */
    var systemStatus = MutableLiveData<ArrayList<SystemStatus>>()
    /**
     * Set by updateDeviceAndArray: true when the system has at least one envoy, false when it has
     * none or has no expected counts.
     */
    var areDevicesAdded = MutableLiveData<Boolean>()
    var systemDeleted = MutableLiveData<Boolean>()
    /**
     * Set to true by updateDeviceDetailStatus just before a missing grid profile download is
     * started; nothing in this class sets it back.
     */
    var profileDownloadStarted = MutableLiveData<Boolean>()
    /**
     * Raised by updateSystemStatus when the devices step is IN_PROGRESS in one rebuild and
     * COMPLETE in a later one.
     */
    var showAlertForEncharge = MutableLiveData<Boolean>()
    var showAlertForTariff = MutableLiveData<Boolean>()
    /**
     * Provisioning tallies, reset at the start of every updateProvisionStatus call and raised by
     * updateDeviceProvisionStatus; typeOfDevicesCount counts device types checked, not devices.
     */
    var provisionedCompletedCount = 0
    var provisionedInprogressCount = 0
    var typeOfDevicesCount = 0
    /**
     * Per device type, how many devices are not in a normal state; only types with at least one
     * normal device get an entry, so a type with none normal is absent.
     */
    var unprovisionedDevicesMap = HashMap<DeviceType, Int>()
    var unprovisionedDeviceStatusForUI = MutableLiveData<String>()
    var systemAccessEmailResponse= MutableLiveData<String>()
    /**
     * State of the devices step from the previous rebuild, kept across calls so updateSystemStatus
     * can detect the IN_PROGRESS to COMPLETE change.
     */
    var initialDeviceStatus: SystemState? = null

    /**
     * Builds the first step list during construction from whatever systemData already holds; with
     * no system loaded this takes the new-system branch of getSystemStatus.
     */
    init {
        this.systemStatus.value = getSystemStatus(context)
    }

    /**
     * A count row is shown when either the expected or the actual count is positive; a null actual
     * counts as 0, so (0, null) hides the row and (0, 2) shows it.
     */
    fun shouldShowSystemStatus(count1: Int, count2: Int?): Boolean {
        return Math.max(count1, count2 ?: 0) > 0
    }

    /**
     * Copies the shared site into systemData, rebuilds the steps from it, then saves that site to
     * the local database; systemData is set first because getSystemStatus reads it.
     */
    internal fun updateSiteDetails() {
        systemData.value = SiteDataManager.getInstance().site
        systemStatus.value = getSystemStatus(context)
        SiteDataManager.getInstance().site?.let { site ->
            DatabaseUtil.updateLocalDatabase(context, site)
            Timber.i("Updated system ${site.systemId} to the database")
        }
    }

    /**
     * The caller's isRetry and listener are not passed on: super always gets isRetry false and a
     * listener of its own, so the given listener is not called from here. A successful connection
     * shows the inventory loader text and starts the inventory fetch; a failed one does nothing
     * further.
     */
    override fun connectToEnvoy(context: Context, ip: String, serialNumber: String, isRetry: Boolean, isRefreshRequest: Boolean, listener: SelroBexBaseRepo.StatusListener?) {
        super.connectToEnvoy(context, ip, serialNumber, false, isRefreshRequest, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isConnected: Boolean) {
                if (isConnected) {
                    setLoading(context.getString(R.string.fetching_inventory))
                    fetchEnvoyInventory(context)
                }
            }
        })
    }

    /**
     * Starts on the IO dispatcher but switches to the main thread at once, so both calls run on
     * main, where LiveData values may be set directly; fetchEnvoyData is started before
     * updateSiteDetails copies, rebuilds and saves the shared site.
     */
    private fun fetchEnvoyInventory(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                fetchEnvoyData(context)
                updateSiteDetails()
            }
        }
    }

    override fun fetchEnvoyData(context: Context, listener: SelroBexBaseRepo.StatusListener?, forceRequest: Boolean, isRefreshRequest: Boolean) {
        // the given listener is replaced: every result refreshes the status steps
        super.fetchEnvoyData(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                // Rebuilds the steps whether the fetch succeeded or failed, so a failure still
                // refreshes every state from the current data.
                systemStatus.value = getSystemStatus(context)
            }
        }, forceRequest, isRefreshRequest)
    }

    /**
     * Wraps the caller's listener: once super completes, connections are derived from the new
     * envoyStatus value if there is one, then the caller gets the result, then setLoading() is
     * called with no message. This order lets the caller see the connections already updated.
     */
    override fun getEnvoyStatus(context: Context, statusListener: SelroBexBaseRepo.StatusListener?, showLoader: Boolean, callCompleteListener: CallCompleteListener<Boolean>?) {
        super.getEnvoyStatus(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                envoyStatus.value?.let { getConnections(context, it) }
                statusListener?.onComplete(isSuccess)
                setLoading()
            }
        }, showLoader, callCompleteListener)
    }

    /**
     * Decides whether the site configuration step (2b) is added. It returns false with no loaded
     * system or when isSystemHasSolrovo is false. Otherwise it returns true on the first of four
     * checks that holds: the PCS flag plus a Solrovo reporting to an envoy whose part-number
     * prefix is 800-00069 or listed in IQEnvoy.ENVOYS; the PV oversubscription flag on an IQ8 PV
     * system; the Encharge oversubscription flag on an IQ8 PV system with Encharge; or the
     * allowObteRen flag.
     */
    fun ToAddSiteConfigurationScreen(): Boolean {
        if (systemData != null && systemData.value != null) {
            if (systemData.value!!.isSystemHasSolrovo(context)) {
                val isEnsemblePCSEnabled = PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.allowPcsSupported?:false
                if (isEnsemblePCSEnabled)
                    for (envoy in systemData?.value?.envoys?: ArrayList()) {
                        for (solrovo in systemData?.value?.solroVo?: ArrayList())
                           if(solrovo.reportingEnvoy == envoy.envoySerial) {
                               // The regex pulls the part-number prefix out of partNumber, for
                               // example "800-00069" from "800-00069-r05"; a null part number is
                               // searched as an empty string and gives no match.
                               if (
                                   "^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+".toRegex().find( envoy.partNumber ?:  "" )?.value == "800-00069"
                                        || Constants.IQEnvoy.ENVOYS.contains("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+".toRegex().find( envoy.partNumber ?:  "" )?.value)

                               ) return true
                           }
                    }
                //  Option 2: value 1
                if (systemData?.value?.isIQ8PVSystem == true ) {
                    // The exclusion applies only to a system with exactly one envoy whose prefix
                    // is in the PcsNonCompatibleEnvoy or MSeriesEnvoy list, and only the first
                    // envoy's prefix is looked at. Example: a single envoy in the MSeriesEnvoy
                    // list blocks this check, while two envoys pass it whatever the first one's
                    // prefix is.
                    val stickyUnitCount: Int = systemData?.value?.envoys?.size?: 0
                    if (!((Constants.PcsNonCompatibleEnvoy.ENVOYS.contains("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+".toRegex().find( systemData?.value?.envoys!![0].partNumber ?:  "" )?.value)
                                && stickyUnitCount == 1) || (Constants.MSeriesEnvoy.ENVOYS.contains("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+".toRegex().find( systemData?.value?.envoys!![0].partNumber?:"" )?.value)

                                && stickyUnitCount == 1))
                        && PreferencesManager.getInstance(context)?.abGatedFeatures?.output
                            ?.allowPvOversubscriptionSupported == true
                    )
                        return true
                }
                //  Option 2: value 2
                if (systemData?.value?.isIQ8PVSystem == true ) {
                    // Same single-envoy exclusion as the check above, but gated by the Encharge
                    // oversubscription flag and also requiring the system to have Encharge.
                    val stickyUnitCount: Int = systemData?.value?.envoys?.size?: 0
                    if (!((Constants.PcsNonCompatibleEnvoy.ENVOYS.contains("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+".toRegex().find( systemData?.value?.envoys!![0].partNumber?: "" )?.value) && stickyUnitCount == 1)||
                            (Constants.MSeriesEnvoy.ENVOYS.contains("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+".toRegex().find( systemData?.value?.envoys!![0].partNumber?:"" )?.value) && stickyUnitCount == 1))
                        && PreferencesManager.getInstance(context)?.abGatedFeatures?.output
                            ?.allowEnchargeOversubscriptionSupported == true &&
                        systemData?.value?.isSystemHasEncharge(context) == true
                    )
                        return true
                }

                // option 3
                val isObteRenEnable = PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.allowObteRen?: false
                // Checked last, so with this flag on the step is added for any system that passed
                // the Solrovo check.
                if (isObteRenEnable)
                    return true
            }
        }
        return false
    }

    /**
     * Builds a fresh list on every call. Entry i takes its name and message from position i of the
     * two string arrays and its screen from Screen.values()[i], so the arrays and the enum must
     * keep the same order, and the enum and the message array must be at least as long as the step
     * array. Steps are later removed or filled in by position, so the index arithmetic below
     * depends on that order too.
     */
    fun getSystemStatus(context: Context): ArrayList<SystemStatus> {
        val resources = context.resources
        var systemStatusList = ArrayList<SystemStatus>()

        val systemStatusSteps = resources.getStringArray(R.array.system_status)
        val description = resources.getStringArray(R.array.system_status_default_message)

        for (index in systemStatusSteps.indices) {
            val screen = Screen.values()[index]
            val status = systemStatusSteps[index]
            val message = description[index]
            // Screens with a negative int get step -1; the others are numbered from 1, so int 0
            // gives step 1. Most steps are renumbered by the update methods below.
            val stepNo = if (screen.int >= 0) screen.int + 1 else -1
            systemStatusList.add(
                SystemStatus(
                    screen,
                    configName = status,
                    step = stepNo,
                    message = message
                )
            )
        }

        // With no loaded system, the steps that need one are dropped, and most fill-in methods
        // return early or do nothing, leaving default states for updateSystemStatus to promote.
        if (systemData.value == null) {
            Timber.i("New system creation ")
            try {
                val iterator = systemStatusList.iterator()
                while (iterator.hasNext()) {
                    val systemStatus = iterator.next()
                    if (systemStatus.screen == Screen.ENSEMBLE_SOFTWARE || systemStatus.screen == Screen.ACCESS_EMAIL ||
                        systemStatus.screen == Screen.SITE_CONFIGURATION || systemStatus.screen == Screen.LIVE_STATUS
                        ) {
                        iterator.remove()
                    }
                }
            } catch (e: Exception) {
            }
            Timber.i("New system creation - system status steps size ${systemStatusList.size}")

            // Site Details - 1
            updateDeviceDetailStatus(
                context,
                systemStatusList[0],
                resources.getStringArray(R.array.status_system_details),
                1
            )
            // With no system, ToAddSiteConfigurationScreen returns false, so indexCount stays 1
            // and the devices update returns early. Traced from there: tariff is position 2, envoy
            // status position 3, provisioning position 4, position 5 is removed, and the entry
            // that moves into position 5 becomes the summary, numbered 6.
            val index = 1
            // System provisioning - 2
            val isEnableSiteConfiguration = ToAddSiteConfigurationScreen()

            updateDeviceAndArray(
                systemStatusList[index],
                resources.getStringArray(R.array.status_device_n_array),
                context,
                systemData.value?.systemId,
                2, isEnableSiteConfiguration
            )
            // Site configuration
           var indexCount = index
            if (isEnableSiteConfiguration) {
                updateSiteConfiguration(
                    systemStatusList[indexCount + 1], indexCount + 1)
                indexCount += 1
            }
            //TOU tariff - 3
            updateTariff(
                context,
                systemStatusList[indexCount],
                systemStatusList[indexCount + 1], 3
            )
            indexCount += 1
            // Envoy status - 4
            updateEnvoyStatus(
                systemStatusList[indexCount + 1], 4)
            indexCount += 1
            // Profile status - 5
            updateProvisionStatus(
                systemStatusList[indexCount + 1],
                context,
                5,
                systemData.value
            )
            indexCount += 1
            systemStatusList.removeAt(indexCount + 1)
            // Summary - 6
            val indexText = systemStatusList[indexCount + 1]
            indexText.step = 6
            indexText.configName = indexText.configName
            // Promotion runs only after every step has its state, because it picks the first
            // still-pending step in list order as the next one to do.
            updateSystemStatus(systemStatusList)
        }
        else {
            // Site Details - 1
            updateDeviceDetailStatus(
                context,
                systemStatusList[0],
                resources.getStringArray(R.array.status_system_details),
                1
            )
            val index = 1
            // System provisioning - 2
            val isEnableSiteConfiguration = ToAddSiteConfigurationScreen()

            // The devices step receives substep "a" when site configuration follows it, so the UI
            // reads 2a and 2b.
            updateDeviceAndArray(
                systemStatusList[index],
                resources.getStringArray(R.array.status_device_n_array),
                context,
                systemData.value?.systemId,
                2, isEnableSiteConfiguration
            )
             // Site configuration
            var indexCount = index
            if (isEnableSiteConfiguration) {
                updateSiteConfiguration(
                    systemStatusList[indexCount + 1], indexCount + 1)
                indexCount+=1
            } else {
                // Without site configuration, its entry at position 2 is removed, the later steps
                // move up by one and indexCount stays 1; with it, indexCount is 2. Either way the
                // tariff step sits at indexCount + 1, and the devices step at position 1 is passed
                // with it so that an unset tariff can show IN_PROGRESS once devices are complete.
                systemStatusList.removeAt(index+1)
            }
            //TOU tariff - 3
            updateTariff(
                context,
                systemStatusList[index],
                systemStatusList[indexCount + 1], 3
            )
            indexCount += 1
            // Envoy status - 4
            updateEnvoyStatus(
                systemStatusList[indexCount + 1], 4)
            indexCount += 1
            // Profile status - 5
            val envoyProvisionDetail = updateProvisionStatus(
                systemStatusList[indexCount + 1],
                context,
                5,
                systemData.value!!
            )
            // The provisioning record returned above decides the Ensemble software step: no record
            // means PENDING, any record means COMPLETE.
            indexCount += 1

            // Ensemble software
            if (systemData.value?.isEnsembleSystem(context) == true) {
                indexCount += 1
                systemStatusList[indexCount].state =
                    if (envoyProvisionDetail == null) SystemState.PENDING else SystemState.COMPLETE
            } else
                systemStatusList.removeAt(indexCount + 1)

            // the meter step is shown when any envoy supports a meter phase
            val envoys: Collection<Envoy>? = if (isPhoneEnvoyConnected.value == true) {
                // While the phone is connected to an envoy, only that envoy is judged, built from
                // the reported device serial and part number; otherwise the saved system's envoys
                // are used.
                envoyInfo.value?.let { listOf(Envoy(envoySerial = it.device!!.serialNumber, partNumber = it.device!!.partNumber)) }
            } else {
                systemData.value?.envoys
            }
            // A null envoy list shows the meter step, while an empty one hides it because
            // firstOrNull finds nothing. An envoy whose prefix maps to an EnvoyType with a default
            // phase other than NONE is enough to show it.
            val isSystemAddedAgainInUI = if (envoys != null) {
                envoys.firstOrNull { Constants.EnvoyType.getEnvoyForPartNumber("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+".toRegex().find(it.partNumber?: "")?.value?: "").defaultPhase != Constants.MeterPhase.NONE } != null
            } else true

            // Step numbers from here depend on which optional steps remain. With meters and live
            // status, meters are 6, live status 7 and summary 8; with neither, the summary is 6.
            var stepNo: Int
            if(isSystemAddedAgainInUI) {
                // Meters subStatus - 6
                indexCount += 1
                val meterStatus = systemStatusList[indexCount]
                val meterNames = resources.getStringArray(R.array.meter)
                // Maps each meter type to its shown label; a later meter of the same type
                // overwrites an earlier one.
                val meterStatuses = HashMap<String?, String>()
                systemData.value?.let { system ->
                    var isAllMetersAreRunning: Boolean? = null
                    // isAllMetersAreRunning has three values: null for not known, true for all
                    // running so far, and false for at least one not running. A running meter
                    // keeps false as false, a stopped one sets false, an unmatched status string
                    // leaves it unchanged, and a null status resets it to null. Example:
                    // production enabled then consumption disabled gives false and IN_PROGRESS; a
                    // later meter with a null status ends it at null and PENDING.
                    val meters = system.meters
                    if (meters != null && meters.isNotEmpty()) {
                        for (meter in meters) {
                            val meterType = meter.type
                            val status = meter.status
                            var translatedValue: String?
                            if (status != null) {
                                try {
                                    // Status strings are matched upper-cased against EnStatus
                                    // names; a value with no match throws, and the catch then uses
                                    // the UNKNOWN text.
                                    val st = EnStatus.valueOf(status.toUpperCase())
                                    if (st == EnStatus.ENABLED || st == EnStatus.NORMAL) {
                                        isAllMetersAreRunning =
                                            (isAllMetersAreRunning ?: true) and true
                                        // For an Ensemble consumption meter, the first net or
                                        // total consumption entry in the live meter responses is
                                        // checked, and an unconfigured entry has its state cleared
                                        // first. When that entry's measurementType equals the
                                        // total consumption value, the label is the fixed
                                        // not-configured text instead of enabled.
                                        if (system.isEnsembleSystem(context) && meter.type == "consumption") {
                                            val totalConsumptionMeter =
                                                MeterMeasurementType.TOTAL_CONSUMPTION.value
                                            var netConsumptionMeter: MeterResponse? = null
                                            val meterResponses = this@SystemStatusRepo.meters.value
                                            if (meterResponses != null) {
                                                for (i in meterResponses) {
                                                    if (i.meterMeasurementType == MeterMeasurementType.NET_CONSUMPTION || i.meterMeasurementType == MeterMeasurementType.TOTAL_CONSUMPTION) {
                                                        if (!i.isConfigured()) i.clearState()
                                                        netConsumptionMeter = i
                                                        break
                                                    }
                                                }
                                            }
                                            if (totalConsumptionMeter == netConsumptionMeter?.measurementType) {
                                                translatedValue = "<NOT_CONFIGURED>"
                                            } else {
                                                translatedValue =
                                                    context.getString(R.string.enabled)
                                            }
                                        } else {
                                            translatedValue =
                                                context.getString(R.string.enabled)
                                        }
                                    } else {
                                        isAllMetersAreRunning = (isAllMetersAreRunning ?: true) and false
                                        translatedValue = context.getString(R.string.disabled)
                                    }
                                } catch (e: Exception) {
                                    translatedValue = EnStatus.UNKNOWN.getText(context)
                                }

                                // If no label was obtained, the label falls back to disabled and
                                // the running flag becomes unknown.
                                if (translatedValue == null) {
                                    translatedValue = context.getString(R.string.disabled)
                                    isAllMetersAreRunning = null
                                }
                            } else {
                                translatedValue = context.getString(R.string.disabled)
                                isAllMetersAreRunning = null
                            }
                            meterStatuses[meterType] = translatedValue
                        }
                    }

                    // The generator entry is added only when the generator feature is allowed and
                    // the shared site lists generators. It reads enabled only when the consumption
                    // label is exactly the enabled text and the site's generator meter is enabled,
                    // so a not-configured consumption meter makes it disabled.
                    var isGeneratorExist = false
                    val preferencesManager = PreferencesManager.getInstance(context)
                    val gatedFeatures = preferencesManager?.abGatedFeatures
                    val output = gatedFeatures?.output
                    val site = SiteDataManager.getInstance().site
                    if (preferencesManager != null && gatedFeatures != null && output != null && output.allowGeneratorAddition && site != null && site.generators != null) {
                        meterStatuses[GENERATOR] =
                            if (meterStatuses[CONSUMPTION].equals(context.getString(R.string.enabled)) && SiteDataManager.getInstance().site?.isGeneratorMeterEnabled == true)
                                context.getString(R.string.enabled) else
                                context.getString(R.string.disabled)
                        isGeneratorExist = true
                    }

                    // Rows exist only when some label was recorded. In that case the production
                    // and consumption rows always appear, each defaulting to disabled, and the
                    // generator row comes third, which needs a third entry in the meter names
                    // array.
                    val meterSubStatus = if (meterStatuses.size > 0) {
                        val subStatusList = ArrayList<SystemSubStatus>()

                        subStatusList.add(
                            SystemSubStatus(
                                State.NONE,
                                "${meterNames[0]}: ${
                                    meterStatuses[PRODUCTION] ?: context.getString(R.string.disabled)
                                }"
                            )
                        )

                        subStatusList.add(
                            SystemSubStatus(
                                State.NONE,
                                "${meterNames[1]}: ${
                                    meterStatuses[CONSUMPTION] ?: context.getString(R.string.disabled)
                                }"
                            )
                        )
                        if (isGeneratorExist == true) {
                            subStatusList.add(
                                SystemSubStatus(
                                    State.NONE,
                                    "${meterNames[2]}: ${
                                        meterStatuses[GENERATOR] ?: context.getString(R.string.disabled)
                                    }"
                                )
                            )
                        }

                        subStatusList
                    } else {
                        null
                    }
                    // The meter step is always numbered 6 in this branch, and its state comes from
                    // the three-valued running flag.
                    meterStatus.subStatus = meterSubStatus
                    meterStatus.step = 6
                    meterStatus.state = if (isAllMetersAreRunning == null) SystemState.PENDING
                    else if (isAllMetersAreRunning == true) SystemState.COMPLETE else SystemState.IN_PROGRESS
                }
                stepNo = 6
            }
            else {
                // Without a metering-capable envoy the meter entry is removed, and the following
                // steps count on from 5.
                systemStatusList.removeAt(indexCount + 1)
                stepNo = 5
            }

            // Live status
            var showLiveStatus = true
            val currentSystem = systemData.value
            // Ensemble systems always keep the live status step. Other systems keep it only when
            // preferences report no IQ7G, the first value of iQ7GMicrosStatus is false, there are
            // inverters and no batteries, the phone is connected to the envoy, and the firmware is
            // newer than 6.0.0. Firmware "6.0.0" compares equal and hides the step; an unknown
            // firmware compares as -1 and hides it too.
            if (currentSystem == null || !currentSystem.isEnsembleSystem(context)) {
                val minimumVersion = Version("6.0.0")
                val firmwareVersion = currentEnvoyFirmwareVersion.value?.let { Version(it) }
                val preferencesManager = PreferencesManager.getInstance(this.context)!!
                showLiveStatus = if (!preferencesManager.isSystemHasIQ7G(systemData.value!!)) {
                    if (IQ7GHelper.iQ7GMicrosStatus(systemData.value, currentEnvoySerialNumber.value).first
                        && systemData.value?.isEnsembleSystem(this.context) == false
                    ) false
                    else (systemData.value?.inverters?.size ?: 0) > 0
                            && (systemData.value?.batteries?.size ?: 0) == 0
                            && isPhoneEnvoyConnected.value == true
                            && (firmwareVersion?.compareTo(minimumVersion) ?: -1) > 0
                } else false
                if (!showLiveStatus) {
                    Timber.i("Non Ensemble system or ACBs are available or older Envoy - Don't show Live status option")
                    systemStatusList.removeAt(indexCount + 1)
                }
            }
            // The live status step is COMPLETE when the stored functional test value for this
            // system id is positive; otherwise it keeps its default state for updateSystemStatus
            // to promote.
            if (showLiveStatus) {
                indexCount += 1
                val liveStatus = systemStatusList[indexCount]
                stepNo += 1
                val preferencesManager = PreferencesManager.getInstance(context)!!
                if (preferencesManager.isLiveStatusFTCompleted(systemData.value?.systemId.toString()) > 0L) {
                    liveStatus.subStatus = listOf(SystemSubStatus(State.NONE, context.getString(R.string.functional_test_completed)))
                    liveStatus.state = SystemState.COMPLETE
                    Timber.i("isLiveStatusFTCompleted : true")
                } else {
                    Timber.i("isLiveStatusFTCompleted : false")
                }
                liveStatus.step = stepNo
            }

            // The summary is the next entry and is numbered one past the last shown step.
            indexCount+=1

            val indexText = systemStatusList[indexCount]
            stepNo += 1
            indexText.step = stepNo
            indexText.configName = indexText.configName
            // Runs before the service and delete rows are appended, so those two rows are never
            // promoted.
            updateSystemStatus(systemStatusList)
            // The service row is appended only while the device is online; it is PENDING while the
            // system's stage is 2 or lower or unknown, and COMPLETE from stage 3 on.
            if(NetworkUtility.isDeviceOnLine(context))
                systemStatusList.add(SystemStatus(Screen.SERVICE, if((systemData?.value?.stage?: 0) <= 2) SystemState.PENDING else SystemState.COMPLETE, context.getString(R.string.service), message = context.getString(R.string.service)))

            var provisionDetails = ArrayList<EnvoyProvisionDetail>()
            systemData.value?.systemId
            // A null envoy list skips the lookup and counts as no records, and a null system id
            // counts as -1 in the check below.
            val envoySerials = systemData.value?.envoys?.map { it.envoySerial }
            if (envoySerials != null) {
                provisionDetails = ArrayList(DatabaseHelper.getInstance(context)?.envoyProvisionDao()?.getProvisionsDetails(envoySerials) ?: ArrayList())
            }
            // a system that was never saved and has no provisioning can be deleted
            if ((systemData.value?.systemId ?: -1L) < 0L && provisionDetails.isEmpty())
                systemStatusList.add(SystemStatus(Screen.DELETE, SystemState.COMPLETE, "", message = ""))
        }
        return systemStatusList
    }

    /**
     * Turns the callback-based database load into a suspending call that waits until the callback
     * resumes it, so the callback must fire exactly once; resuming twice throws. The result, which
     * may be null, is then applied on the main thread, and with showDetailsOnly the step list is
     * not rebuilt.
     */
    suspend fun offlineFetch(context: Context, systemId: Long, showDetailsOnly: Boolean) {
        val data = suspendCoroutine<EnSystem?> { continuation ->
            fetchSystemFromDatabase(context, systemId) { continuation.resume(it) }
        }
        withContext(Dispatchers.Main) {
            systemData.value = data
            if (!showDetailsOnly) systemStatus.value = getSystemStatus(context)
        }
    }

    /**
     * Applies an already loaded system and rebuilds the steps from it at once, then starts an
     * envoy fetch whose completion rebuilds them again.
     */
    fun refreshSystemLocally(system: EnSystem) {
        systemData.value = system
        systemStatus.value = getSystemStatus(context)
        fetchEnvoyData(context)
    }

    /**
     * Starts from EnvoyHelper.isDevicesNormal for the list and its expected count. For inverters
     * it also asks getEnvoyDeviceStatus for a pair of counts and fails the check when either is
     * below the list size. Example: 10 inverters with counts (10, 9) give INCOMPLETE.
     */
    fun <T : Device?> getDeviceState(context: Context, devices: List<T>?, expectedCount: Int, systemId: Long?, isInverter: Boolean = false, stage: Int?): State {
        var isDevicesValid: Boolean = EnvoyHelper.isDevicesNormal(context, devices, expectedCount, systemId, stage, isPhoneEnvoyConnected.value == true)
        if (isDevicesValid) {
            val count = if (isInverter) getEnvoyDeviceStatus(devices) else null
            val deviceSize = devices?.size ?: 0
            if(count != null && (count.first < deviceSize || count.second < deviceSize))
                isDevicesValid = false
        }

       return getSubSystemState(isDevicesValid)
    }

    fun getSubSystemState(isSubSystemValid: Boolean): State {
        return if (isSubSystemValid) State.COMPLETE else State.INCOMPLETE
    }

    /**
     * The step number is set first, so it is kept even when the method returns early because no
     * envoy info has arrived; state and sub-status are then left as they were.
     */
    fun updateEnvoyStatus(systemStatus: SystemStatus, stepNo: Int) {
        systemStatus.step = stepNo
        if (isPhoneEnvoyConnected.value == true) {
            if (envoyInfo.value == null) return
            val envoySubStatusListNew = ArrayList<SystemSubStatus>()
            var message = context.getString(R.string.a_envoy_connected_to_itk, EnvoyHelper.getSsid(context))
            // A Wi-Fi connection replaces the SSID message with one naming the envoy serial seen
            // over Wi-Fi.
            if(EnvoyHelper.isEnvoyConnectedViaWifi(context)) {
                message = context.getString(R.string.status_message_connected_to_envoy_via_wifi, SiteDataManager.getInstance().envoySNOverWIFI)
            }
            envoySubStatusListNew.add(SystemSubStatus(State.NONE, message))
            systemStatus.subStatus = envoySubStatusListNew
            // On an Ensemble site the step completes only when the shared envoy status reports an
            // internet connection; other sites complete as soon as the phone is connected.
            systemStatus.state = if (SiteDataManager.getInstance().site?.isEnsembleSystem(context) == true) {
                if (SiteDataManager.getInstance().envoyStatus?.isEnvoyConnectedToInternet() == true) SystemState.COMPLETE else
                    SystemState.IN_PROGRESS
            } else {
                SystemState.COMPLETE
            }
        } else {
            systemStatus.subStatus = null
            systemStatus.state = SystemState.PENDING
        }
    }

    /**
     * Resets the tallies, counts each present device type, then looks up saved provisioning
     * records for the system's envoys. A record with an update time makes the step COMPLETE and
     * shows that time in the "dd MMM yyyy, hh:mm a" pattern. With no record, the tallies decide
     * the state, and with no record and no counted types the state is left unchanged. The record
     * is returned for the Ensemble software step.
     */
    fun updateProvisionStatus(systemStatus: SystemStatus, context: Context, stepNo: Int, enSystem: EnSystem?): EnvoyProvisionDetail? {
        this.provisionedCompletedCount = 0
        this.provisionedInprogressCount = 0
        this.typeOfDevicesCount = 0
        this.unprovisionedDevicesMap = HashMap()
        Timber.i("getDeviceProvisionStatusForUI...")
        if (enSystem != null) {
            // Encharge and Solrovo are counted only on Ensemble systems, and nsrs only when
            // isTorriLiaEnabled holds; empty or null lists are not counted as types.
            if (enSystem.inverters != null && enSystem.inverters.isNotEmpty()) {
                updateDeviceProvisionStatus(enSystem, DeviceType.MICROINVERTER, enSystem.inverters)
            }
            if (enSystem.batteries != null && enSystem.batteries.isNotEmpty()) {
                updateDeviceProvisionStatus(enSystem, DeviceType.BATTERY, enSystem.batteries)
            }
            if (enSystem.encharges != null && enSystem.encharges.isNotEmpty() && enSystem.isEnsembleSystem(this.context)) {
                updateDeviceProvisionStatus(enSystem, DeviceType.ENCHARGE, enSystem.encharges)
            }
            if (enSystem.solroVo != null && enSystem.solroVo.isNotEmpty() && enSystem.isEnsembleSystem(this.context)) {
                updateDeviceProvisionStatus(enSystem, DeviceType.SOLROVO, enSystem.solroVo)
            }
            if (enSystem.nsrs != null && enSystem.nsrs.isNotEmpty() && enSystem.isTorriLiaEnabled(this.context)) {
                updateDeviceProvisionStatus(enSystem, DeviceType.Q_RELAY, enSystem.nsrs)
            }
        }
        // Records are looked up by serialNumber and sorted newest first. Null update times sort
        // last, so a record without one is picked only when no record has one, and then the state
        // is left unchanged.
        val envoys = systemData.value?.envoys?.map { it.serialNumber }
        var allEnvoyDetails: List<EnvoyProvisionDetail>? = null
        if (envoys != null) {
            allEnvoyDetails = (context.applicationContext as ITKApplication).databaseHelper?.envoyProvisionDao()?.getProvisionsDetails(envoys)
        }
        allEnvoyDetails = allEnvoyDetails?.sortedByDescending { it.updated }
        val availableDetail = allEnvoyDetails?.firstOrNull { true }
        if (availableDetail != null) {
            val updated = availableDetail.updated
            if (updated != null) {
                systemStatus.state = SystemState.COMPLETE
                systemStatus.subStatus =
                    listOf(SystemSubStatus(State.NONE, context.getString(R.string.last_provisioned_s, SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(updated) ?: context.getString(R.string.na))))
            }
        } else if (typeOfDevicesCount > 0) {
            // All counted types complete gives COMPLETE; any complete or partly normal type gives
            // IN_PROGRESS; otherwise PENDING. Example: inverters all normal and 3 of 5 batteries
            // normal give one completed and one in-progress type out of two, so IN_PROGRESS. When
            // normalization checks are skipped nothing is tallied, so the step is PENDING with the
            // not provisioned text.
            val provisionMsg = listOf(SystemSubStatus(State.NONE, context.getString(R.string.provisioned_)))
            val statusMessageList = if (availableDetail != null && availableDetail.updated != null) listOf(SystemSubStatus(State.NONE, context.getString(R.string.last_provisioned_s, SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(availableDetail.updated) ?: context.getString(R.string.na)))) else provisionMsg
            if(provisionedCompletedCount==typeOfDevicesCount) {
                    systemStatus.state = SystemState.COMPLETE
                    systemStatus.subStatus = statusMessageList
            }
            else if ( provisionedCompletedCount > 0 || provisionedInprogressCount > 0) {
                    systemStatus.state =if(provisionedCompletedCount > 0 || provisionedInprogressCount > 0) SystemState.IN_PROGRESS else SystemState.PENDING
                    systemStatus.subStatus = listOf(SystemSubStatus(State.NONE, context.getString(R.string.provisioning_is_incomplete)))
            }else {
                systemStatus.state =if(provisionedCompletedCount > 0 || provisionedInprogressCount > 0) SystemState.IN_PROGRESS else SystemState.PENDING
                systemStatus.subStatus = listOf(SystemSubStatus(State.NONE, context.getString(R.string.not_provisioned)))
            }
        }
        systemStatus.step = stepNo
        return availableDetail
    }

    /**
     * Counts one device type and, unless EnvoyHelper.skipNormalizationCheck says to skip, compares
     * how many of its devices are normal with the total; inverters use isMicroNormal and other
     * types use isNormal. A type with no normal device is counted as a type but adds to neither
     * tally and gets no map entry. Otherwise all normal adds a completed type, some normal adds an
     * in-progress type and records the shortfall, so 3 of 5 stores 2.
     */
    fun updateDeviceProvisionStatus(enSystem: EnSystem, deviceType: DeviceType, devices: List<Device>) {
        Timber.i("UpdateDevice Provision Status - device type : $deviceType Devices Size ${devices.size}")
        typeOfDevicesCount++
        var deviceStatusCount: Pair<Int, Int>? = null
        if(deviceType==DeviceType.MICROINVERTER) {
            if (!EnvoyHelper.skipNormalizationCheck(
                    context,
                    enSystem.systemId,
                    enSystem.stage
                )
            ) {
                deviceStatusCount = Pair(devices.count { it.isMicroNormal(
                    isPhoneEnvoyConnected.value == true
                ) }, devices.size)
            }
        }
        else if (!EnvoyHelper.skipNormalizationCheck(context, enSystem.systemId, enSystem.stage))
            deviceStatusCount = Pair(devices.count { d -> d.isNormal(isPhoneEnvoyConnected.value == true) }, devices.size)
        Timber.d("UpdateDevice device Status...$deviceStatusCount")
        if (deviceStatusCount != null) {
            val health = deviceStatusCount.first
            val amount = deviceStatusCount.second
            Timber.i("Devices count [normal state] - $health Devices count - $amount")
            if (amount > 0 && health > 0) {
                if (health == amount) {
                    provisionedCompletedCount++
                } else {
                    provisionedInprogressCount++
                }
                val unProvisionedCount = amount - health
                if (unProvisionedCount > 0)
                    unprovisionedDevicesMap[deviceType] = unProvisionedCount
            }
        }
    }

    /**
     * Fills the devices and arrays step with one row per device kind: a state, a name from
     * deviceStatusArray and a count text "present/remaining". Example: 2 envoys expected and 1
     * present gives "1/1". The step is COMPLETE as soon as any envoy exists, whatever the other
     * rows say, and PENDING with no rows when expected counts are missing. It returns at once when
     * no system is loaded.
     */
    fun updateDeviceAndArray(systemStatus: SystemStatus, deviceStatusArray: Array<String>, context: Context, systemId: Long?, stepNo: Int, isSubStatusAvailable:Boolean) {
        if (systemData.value == null) return
        val deviceSubStatusList = ArrayList<SystemSubStatus>()
        val system = systemData.value!!
        if (system.hasExpectedCounts()) {
            // While the phone is connected, or before stage 3 (an unknown stage counts as 0), the
            // envoy row only compares the envoy count with the expected count; later stages use
            // the full device check.
            val envoyStatus = if (isPhoneEnvoyConnected.value == true || (system.stage?: 0) < 3) getSubSystemState(system.envoys?.size?: 0 >= system.expectedEnvoyCount)
            else getDeviceState(context, system.envoys, system.expectedEnvoyCount, systemId, false, system.stage)
            val solroVoStatus = getDeviceState(context, system.solroVo, system.expectedSolrovoCount, systemId, false, system.stage)
            // A generator counts only when it has a manufacturer. Unless normalization checks are
            // skipped, it must also match detection, which comes from the shared site's AP-mode
            // flag while connected and from the saved system otherwise. Example: one expected and
            // one configured but not detected gives INCOMPLETE.
            val generatorSettings = if (system.generators?.manufacturer == null) null else system.generators
            val generatorCount = if (generatorSettings?.manufacturer == null) 0 else 1
            val maxGeneratorCount = Math.max(system.expectedGeneratorCount, generatorCount)
            val isGeneratorDetected = if (isPhoneEnvoyConnected.value == true)
                SiteDataManager.getInstance().site?.generatorDetectedAPMode == true
            else system.generatorDetected
            val genStatus: State = getSubSystemState(
                if (EnvoyHelper.skipNormalizationCheck(context, systemId, system.stage)) generatorCount == maxGeneratorCount
                else generatorCount == maxGeneratorCount && (if (isGeneratorDetected) 1 else 0) == generatorCount
            )
            val enChargeStatus = getDeviceState(context, system.encharges, system.expectedEnchargeCount, systemId, false, system.stage)
            val nsrStatus = getDeviceState(context, system.nsrs, system.expectedNsrCount, systemId, false, system.stage)
            val pcuStatus = getDeviceState(context, system.inverters, system.expectedPcuCount, systemId, true, system.stage)
            val acbStatus = getDeviceState(context, system.batteries, system.expectedAcbCount, systemId, false, system.stage)
            // Arrays are valid when at least one exists, and their row shows only the array count.
            val arrayStatus = getSubSystemState(if(system.arrays != null && (system.arrays?.isNotEmpty() == true)) true else false)

            if (shouldShowSystemStatus(system.expectedEnvoyCount, system.envoys?.size))
                deviceSubStatusList.add(SystemSubStatus(envoyStatus, deviceStatusArray[0], "${system.envoys?.size ?:0 }/${system.expectedEnvoyCount - (system.envoys?.size?: 0)}"))

            if (shouldShowSystemStatus(system.expectedPcuCount, system.inverters?.size))
                deviceSubStatusList.add(SystemSubStatus(pcuStatus, deviceStatusArray[1], "${system.inverters?.size ?: 0}/${system.expectedPcuCount - (system.inverters?.size?: 0)}"))
           if (system.isTorriLiaEnabled(context) && shouldShowSystemStatus(system.expectedNsrCount, system.nsrs?.size))
                deviceSubStatusList.add(SystemSubStatus(nsrStatus, deviceStatusArray[2], "${system.nsrs?.size?: 0}/${system.expectedNsrCount - (system.nsrs?.size?: 0)}"))

            // Which storage devices are listed depends on the position of the system category: the
            // first category lists Encharge, Solrovo and generator, and the second lists Encharge
            // only.
            when (system.getSystemCategory(context).ordinal) {
                0 -> {
                    if (shouldShowSystemStatus(system.expectedEnchargeCount, system.encharges?.size))
                        deviceSubStatusList.add(SystemSubStatus(enChargeStatus, deviceStatusArray[3], "${system.encharges?.size?: 0 }/${system.expectedEnchargeCount - (system.encharges?.size?: 0)}"))
                    if (shouldShowSystemStatus(system.expectedSolrovoCount, system.solroVo?.size))
                        deviceSubStatusList.add(SystemSubStatus(solroVoStatus, deviceStatusArray[4], "${system.solroVo?.size?: 0}/${system.expectedSolrovoCount - (system.solroVo?.size?: 0)}"))
                    if (shouldShowSystemStatus(system.expectedGeneratorCount, if (system.generators?.manufacturer != null) 1 else 0)) {
                        deviceSubStatusList.add(SystemSubStatus(genStatus, deviceStatusArray[5], "${if (system.generators?.manufacturer != null) 1 else 0}/${system.expectedGeneratorCount - if (system.generators?.manufacturer != null) 1 else 0}"))
                    }
                }
                1 -> {
                    if (shouldShowSystemStatus(system.expectedEnchargeCount, system.encharges?.size))
                        deviceSubStatusList.add(SystemSubStatus(enChargeStatus, deviceStatusArray[3], "${system.encharges?.size ?: 0}/${system.expectedEnchargeCount - (system.encharges?.size ?: 0)}"))
                }
                else -> { }
            }
            // The ACB row needs toAddAcbs to hold as well as a positive expected or actual count.
            if(system.toAddAcbs(context) && shouldShowSystemStatus(system.expectedAcbCount, system.batteries?.size))
                deviceSubStatusList.add(SystemSubStatus(acbStatus, deviceStatusArray[6], "${system.batteries?.size?: 0 }/${system.expectedAcbCount - (system.batteries?.size?: 0)}"))

            if ((system.arrays?.isNotEmpty() == true)) {
                deviceSubStatusList.add(SystemSubStatus(arrayStatus, "${deviceStatusArray[7]}",(system.arrays?.size?: 0).toString()))
            }

            areDevicesAdded.value = if (system?.envoys?.size?: 0 > 0) true else false
            systemStatus.subStatus = deviceSubStatusList
            systemStatus.step = stepNo
            // Substep "a" pairs with substep "b" set by updateSiteConfiguration, which reuses step
            // number 2.
            if(isSubStatusAvailable)
                systemStatus.subStep = "a"
            systemStatus.state = if (system.envoys?.size?: 0 > 0) SystemState.COMPLETE else SystemState.PENDING

        } else {
            areDevicesAdded.value = false
            systemStatus.subStatus = null
            systemStatus.state = SystemState.PENDING
        }

    }

    /**
     * Runs only when the system has a tariff; otherwise the tariff step keeps its default state. A
     * set tariff makes the step COMPLETE, and the tariff's shape chooses the message.
     */
    fun updateTariff(context: Context, deviceStatus: SystemStatus, tariffStatus: SystemStatus, stepNo: Int) {
        systemData.value?.let {
            if (it.tariff != null) {
                var status: SystemState? = null
                var tariffMessage: String? = null
                // tariffCompletionNotRequired is true for Ensemble systems and for other systems
                // with batteries; when it is false the step name gets the optional suffix, once
                // per build, since the list is rebuilt from the string array each time.
                val tariffCompletionNotRequired: Boolean = if(!it.isEnsembleSystem(context)) it.batteries?.size?: 0 > 0 else true
                if (!tariffCompletionNotRequired)
                    tariffStatus.configName = tariffStatus.configName + " \n" + context.getString(R.string.optional)

                if (TariffUtility.isSet(it.tariff!!)) {
                    status = SystemState.COMPLETE
                    tariffMessage = context.getString(
                        when {
                            // A tariff with no seasons, or whose first season has no days, reads
                            // single rate; more than one period on the first day of the first
                            // season reads time of use; any other tariff reads single rate.
                            it.tariff?.seasons.isNullOrEmpty() || it.tariff?.seasons!![0]?.days.isNullOrEmpty() -> {
                                R.string.single_rate
                            }
                            it.tariff?.seasons?.get(0)?.days?.get(0)?.periods?.size?: 0 > 1 -> {
                                R.string.time_of_use
                            }
                            else -> {
                                R.string.single_rate
                            }
                        }
                    )
                } else if(tariffCompletionNotRequired && deviceStatus.state == SystemState.COMPLETE) {
                    // An unset tariff shows IN_PROGRESS with the default-selected text only when
                    // tariffCompletionNotRequired holds and the devices step is already COMPLETE.
                    status = SystemState.IN_PROGRESS
                    tariffMessage = context.getString(R.string.default_selected)
                }

                tariffStatus.step = stepNo

                if (tariffMessage != null)
                    tariffStatus.subStatus =
                        listOf(SystemSubStatus(State.NONE, tariffMessage))


                // State follows the sub-status: no rows give PENDING, a set tariff gives COMPLETE,
                // and the default-selected case gives IN_PROGRESS.
                if (tariffStatus.subStatus == null || tariffStatus.subStatus!!.isEmpty())
                    tariffStatus.state = SystemState.PENDING
                else tariffStatus.state =if (status == SystemState.COMPLETE ) SystemState.COMPLETE else
                    SystemState.IN_PROGRESS
            }
        }
    }

    fun updateSiteConfiguration(systemStatus: SystemStatus, step: Int) {
        // backup type 0 means no battery backup type was chosen
        systemStatus.state = systemData.value?.let { if (it.backupType == 0) SystemState.PENDING else SystemState.COMPLETE }
            ?: SystemState.COMPLETE

        systemStatus.subStatus = listOf(SystemSubStatus(State.NONE, context.getString(R.string.site_configuration_status)))
        // A null system counts as COMPLETE. The step takes the number passed in, 2 from
        // getSystemStatus, and substep "b", so it reads as the second half of step 2.
        systemStatus.step = step
        systemStatus.subStep = "b"
    }

    /**
     * Pending steps are promoted in list order: tariff on a named non-Ensemble system, Ensemble
     * software and live status while the phone is connected, and summary when a system exists and
     * the phone is connected or the device is online. Among the other pending steps only the first
     * becomes IN_PROGRESS, marking it as the next step to do. The devices step is also tracked
     * across rebuilds.
     */
    fun updateSystemStatus(statuses: List<SystemStatus>) {
        var isInprogressMessageDisplayed = false
        for (status in statuses) {
            if (status.state == SystemState.PENDING) {
                if (status.screen == Screen.TARIFF && systemData.value?.systemName!=null && systemData.value?.isEnsembleSystem(context) != true) {
                    status.state = SystemState.IN_PROGRESS
                }
                else if((status.screen == Screen.ENSEMBLE_SOFTWARE)  && isPhoneEnvoyConnected.value == true) {
                    status.state = SystemState.IN_PROGRESS
                }
                else if((status.screen == Screen.LIVE_STATUS)  && isPhoneEnvoyConnected.value == true) {
                    status.state = SystemState.IN_PROGRESS
                }
                else if(status.screen == Screen.SUMMARY && systemData.value != null && (
                            isPhoneEnvoyConnected.value == true || NetworkUtility.isDeviceOnLine(context)
                            )) {
                    status.state = SystemState.IN_PROGRESS
                    // The summary text names the source: an envoy report while connected to the
                    // envoy, a system report otherwise.
                    status.subStatus = listOf(
                        SystemSubStatus(State.NONE, context.getString(
                            if(isPhoneEnvoyConnected.value == true) R.string.envoy_report else R.string.system_report))
                    )
                }
                else if (!isInprogressMessageDisplayed) {
                    isInprogressMessageDisplayed = true
                    status.state = SystemState.IN_PROGRESS
                }
            }

            // Checked after promotion, so a devices step promoted here counts as IN_PROGRESS,
            // while a PENDING devices step leaves initialDeviceStatus unchanged. Example:
            // IN_PROGRESS in one rebuild and COMPLETE in the next raises showAlertForEncharge;
            // COMPLETE twice in a row does not.
            if (status.screen == Screen.DEVICE_AND_ARRAY) {
                if (status.state == SystemState.IN_PROGRESS) {
                    initialDeviceStatus = status.state
                } else if (status.state == SystemState.COMPLETE) {
                    if (initialDeviceStatus == SystemState.IN_PROGRESS) {
                        showAlertForEncharge.value = true
                    }
                    initialDeviceStatus = status.state
                }
            }
        }
    }

    /**
     * Fills the site details step with four rows: name with owner or host, address, grid profile
     * and site id. It returns at once when no system is loaded. The step is COMPLETE only when the
     * requested profile file exists and the site id is positive, and IN_PROGRESS otherwise.
     */
    fun updateDeviceDetailStatus(context: Context, systemStatus: SystemStatus, deviceDetailStatusArray: Array<String>, stepNo: Int) {
        if (systemData.value == null) return
        val subStatusList = ArrayList<SystemSubStatus>()
        val siteName = systemData.value!!
        var isZalleRioSelected: String? = null
        var isZalleRioDownloaded = false
        val reqProfile = siteName.requestedProfile
            ?.replace("agf:", "")
            ?.replace("tpm:", "") // remove agf and tpm prefixes from profile name
        try {
            // The stripped name serves both as the file name checked under grid_profiles and as
            // the id looked up in the database.
            reqProfile?.let {
                isZalleRioDownloaded = FileUtils.existsFile(context, "grid_profiles", it)
                // When the file is missing and the profile is known in the database, a download is
                // started. Either way the row is labelled not downloaded for this build, since the
                // flag holds the file check made before the download.
                if (!isZalleRioDownloaded) {
                    val zalleRioId = reqProfile
                    val zalleRio =
                        (context.applicationContext as? ITKApplication)?.databaseHelper?.zalleRioDao()?.getZalleRioById(zalleRioId)
                    if (zalleRio != null) {
                        profileDownloadStarted.value = true
                        GridProfilesDownloader.downloadProfile(
                            context,
                            zalleRio.get()!!,
                            null
                        )
                    }
                    isZalleRioSelected = context.getString(R.string.no_downloaded)
                }
            } ?: kotlin.run {
                isZalleRioSelected = context.getString(R.string.not_set)
            }
        } catch (e: Exception) {
            // An exception here is printed and leaves the flags as far as they got, so the profile
            // row counts as incomplete unless the file check had already passed.
            e.printStackTrace()
        }
        val isProfile = reqProfile != null && isZalleRioDownloaded
        // The label, if any, is appended in brackets after the profile row name; a downloaded
        // profile gets no label.
        val profileName = isZalleRioSelected?.let { "($it)" } ?: ""

        val siteId = "${siteName.systemId}"
        val detailStatusArray = deviceDetailStatusArray


        subStatusList.add(SystemSubStatus(getSubSystemState(siteName.systemName != null && (siteName.owner != null || siteName.host != null)), "${detailStatusArray[0]}"))
        subStatusList.add(SystemSubStatus(getSubSystemState(siteName.address != null), "${detailStatusArray[1]}"))
        subStatusList.add(SystemSubStatus(getSubSystemState(isProfile), "${detailStatusArray[2]} $profileName"))


        // A site id of 0 or below shows the unavailable text and an incomplete row, so id -1
        // leaves the step IN_PROGRESS even with a downloaded profile.
        val message = if (siteId.toLong() > 0) "${detailStatusArray[3]}: $siteId" else
        context.getString(R.string.site_id_unavailable)
        subStatusList.add(SystemSubStatus(getSubSystemState(siteId.toLong() > 0), message))

        systemStatus.subStatus = subStatusList
        systemStatus.step = stepNo
        systemStatus.state = if (isProfile && siteId.toLong() > 0) SystemState.COMPLETE else SystemState.IN_PROGRESS
    }

}

package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.SiteDataRepo
import com.dalvaza.installer.view.systems.validation.ScreenTypes

import java.util.ArrayList

import okhttp3.Headers
import okhttp3.ResponseBody

import retrofit2.Call

import timber.log.Timber

class SystemStatusRepo private constructor(private val context: Context) : SiteDataRepo(context) {

    private var isSystemTypeIncompatible: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * method to update the site details from the site data manager and store them in the local database
     */
    internal fun updateSiteDetails(onDatabaseUpdated: () -> Unit) {
        // The LiveData is set before the async status refresh so that the refresh reads the
        // current site. The site is read again for the database write and skipped when null.
        systemData.value = SiteDataManager.getInstance().site
        updateSystemStatusAsync()
        val systemData = SiteDataManager.getInstance().site
        if (systemData != null) {
            // onDatabaseUpdated is called only when a site exists; a null site never invokes it.
            DatabaseUtil.updateLocalDatabase(context, systemData, DatabaseHelper.getInstance(context), onDatabaseUpdated = onDatabaseUpdated)
        }
    }

    /**
     * method to update the system data
     *
     * @param context          the context
     * @param systemData       the system data
     * @param systemStatus     the system status
     * @param subStep          the sub step
     * @param updateStepnumber the update stepnumber
     */
    private fun updateSystemDetailStatus(context: Context, systemData: EnSystem?, systemStatus: SystemStatus, subStep: Array<String>, updateStepnumber: Int) {
        if (systemData == null) {
            return
        }
        val subStatusList = ArrayList<SystemSubStatus>()
        val systemDataStatus: State
        // The name must be set and at least one of owner or host must be present for system
        // details to count as complete.
        if (systemData.systemName != null && (systemData.owner != null || systemData.host != null)) {
            systemDataStatus = getSubSystemState(true)
        } else {
            systemDataStatus = getSubSystemState(false)
        }
        val addressStatus = getSubSystemState(systemData.address != null)
        val siteId = systemData.systemId.toString()
        // The subStep order is fixed: 0 is details, 1 is address, 3 is the site id label; index 2
        // is not read here.
        subStatusList.add(SystemSubStatus(systemDataStatus, subStep[0]))
        subStatusList.add(SystemSubStatus(addressStatus, subStep[1]))
        // A system id above zero means the site exists in the cloud. For example, id 1234 shows
        // subStep[3] followed by ": 1234", while 0 or a negative id shows the unavailable text and
        // keeps the step IN_PROGRESS.
        val siteIdValue = if (siteId.toLong() > 0L) "${subStep[3]}: $siteId" else context.getString(R.string.site_id_unavailable)
        subStatusList.add(SystemSubStatus(getSubSystemState(siteId.toLong() > 0L), siteIdValue))
        systemStatus.subStatus = subStatusList
        systemStatus.step = updateStepnumber
        systemStatus.state = if (siteId.toLong() > 0L) SystemState.COMPLETE else SystemState.IN_PROGRESS
    }

    /**
     * method to update the validation data
     *
     * @param systemStatus     the system status
     * @param subStep          the sub step
     * @param updateStepnumber the update stepnumber
     */
    private fun updateValidationStatus(systemStatus: SystemStatus, subStep: Array<String>, updateStepnumber: Int, siteData: EnSystem?) {

        val systemData = siteData ?: return
        val subStatusList = ArrayList<SystemSubStatus>()
        var isMicroCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.MICROINVERTER_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val microValidationStatus = getMicroInverterValidationStatus(context)
            Timber.i("updateValidationStatus: microinverter validation: $microValidationStatus")
            isMicroCompleted = microValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(microValidationStatus), subStep[5]))
        }
        var isTorriLiaCompleted = true
        // TorriLia validation needs a live Envoy connection on top of the section check; other
        // sections defer that to shouldShowSection.
        if (isPhoneEnvoyConnected.value == true && SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.TORRILIA_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val torriLiaValidationStatus = getTorriLiaValidationStatus(context)
            Timber.i("updateValidationStatus: torriLia Validation check: $torriLiaValidationStatus")
            isTorriLiaCompleted = torriLiaValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(torriLiaValidationStatus), subStep[7]))
        }
        var isIqGatewayCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.IQ_GATEWAY_WIRING_CHECK, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val iqGatewayStatus = getIqGatewayWiringCheckStatus(context)
            Timber.i("updateValidationStatus: iq gateway wiring check: $iqGatewayStatus")
            isIqGatewayCompleted = iqGatewayStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(iqGatewayStatus), subStep[6]))
        }
        var isMeterConfigCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.METER_CONFIGURATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val meterStatus = getMeterStatus()
            Timber.i("updateValidationStatus: meter config: $meterStatus")
            isMeterConfigCompleted = meterStatus
            // These labels reuse indexes 0 to 4 of the same subStep array as the later labels at 5
            // to 8, so the array needs at least 9 entries.
            subStatusList.add(SystemSubStatus(getSubSystemState(meterStatus), subStep[0]))
        }
        var isEssUpdateCompleted = true
        // The ESS update check also requires a phone to Envoy connection and is keyed by the
        // system id as a string.
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE, isPhoneEnvoyConnected.value == true, envoyInfo.value) && isPhoneEnvoyConnected.value == true) {
            val essUpdateCheck = SystemStatusUtils.isEssUpdateComplete(context, systemData.systemId.toString())
            Timber.i("updateValidationStatus: ess s/w update: $essUpdateCheck")
            isEssUpdateCompleted = essUpdateCheck
            subStatusList.add(SystemSubStatus(getSubSystemState(essUpdateCheck), subStep[1]))
        }
        var isIQBatteryCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.IQ_BATTERY_PHASE_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            // The battery phase result is an object, so only a COMPLETE state counts as done.
            // Unlike the other sections, no log line is written here.
            val iqBatteryValidationStatus = getIQBatteryPhaseValidationStatus(context).state == State.COMPLETE
            isIQBatteryCompleted = iqBatteryValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(iqBatteryValidationStatus), subStep[8]))
        }
        var isObteRenCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.AUXILIARY_CONTACT_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val obteRenValidationStatus = getObteRenValidationStatus(systemData)
            Timber.i("updateValidationStatus: dry contact validation: $obteRenValidationStatus")
            isObteRenCompleted = obteRenValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(obteRenValidationStatus), subStep[2]))
        }
        var isFunctionalCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.FUNCTIONAL_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val functionalValidationStatus = getFunctionalValidationStatus(systemData)
            Timber.i("updateValidationStatus: functional validation: $functionalValidationStatus")
            isFunctionalCompleted = functionalValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(functionalValidationStatus), subStep[3]))
        }
        var isIntegratorGatewayCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.INTEGRATOR_GATEWAY_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val integratorGatewayValidationStatus = getIntegratorGatewayValidationStatus(systemData)
            Timber.i("updateValidationStatus: ig gateway validation: $integratorGatewayValidationStatus")
            isIntegratorGatewayCompleted = integratorGatewayValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(integratorGatewayValidationStatus), subStep[4]))
        }

        systemStatus.step = updateStepnumber
        systemStatus.subStatus = subStatusList
        // An empty list means no section applies, so the step shows as PENDING rather than
        // COMPLETE. Every flag starts true so a hidden section never holds the step back. For
        // example, with only micro and meter shown and meter false, the state is IN_PROGRESS.
        systemStatus.state = if (subStatusList.isEmpty()) SystemState.PENDING else if (!(isMicroCompleted && isTorriLiaCompleted && isIqGatewayCompleted && isMeterConfigCompleted && isEssUpdateCompleted && isIQBatteryCompleted && isObteRenCompleted && isFunctionalCompleted && isIntegratorGatewayCompleted)) SystemState.IN_PROGRESS else SystemState.COMPLETE
        systemStatus.step = updateStepnumber
    }

    fun checkSystemCompatibility(system: EnSystem) {
        // The flag is only ever set to true here and never reset to false, and postValue makes
        // this safe to call off the main thread.
        if (IQ8DUtils.isSystemTypeIncompatible(context, system)) {
            isSystemTypeIncompatible.postValue(true)
        }
    }

    /**
     * The caller's fetchStatus and statusListener are not passed on: the base connect runs with
     * fetchStatus false, and on a successful connection this override fetches the inventory
     * itself. A failed connection reports to nobody here.
     */
    override fun connectToEnvoy(context: Context, ip: String, serialNumber: String, fetchStatus: Boolean, isRefreshRequest: Boolean, statusListener: SelroBexBaseRepo.StatusListener?) {
        super.connectToEnvoy(context, ip, serialNumber, false, isRefreshRequest, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(connectStatus: Boolean) {
                if (connectStatus) {
                    setLoading(context.getString(R.string.fetching_inventory))
                    fetchEnvoyInventory(context)
                }
            }
        })
    }


    /**
     * delete the system from cloud and database
     *
     * @param context  the context
     * @param systemId the system id
     */
    fun deleteSystem(context: Context?, systemId: Long, system: EnSystem?) {
        if (context == null || system == null) {
            return
        }
        setLoading(context.getString(R.string.loading))
        // Only stages up to 2 with a positive cloud system id may be deleted on the server; a null
        // stage counts as 0. The check reads the id from systemData, not from the systemId
        // argument.
        val isStageValid = (system.stage ?: 0) <= 2 && (systemData.value?.systemId ?: -1L) > 0L
        if (NetworkUtility.isDeviceOnLine(context) && isStageValid) {
            var delete: Call<ResponseBody>? = null
            val helpers = OAuth2ApiClientHelper.getInstance(context)
            if (helpers != null) {
                delete = helpers.deleteSystem(systemId)
            }
            // When no API helper exists, delete stays null and no request is made, leaving the
            // loading state set above in place.
            delete?.enqueue(object : ApiCallback<ResponseBody>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    setLoading()
                    Timber.i("System (synced) Deleted Failed $response")
                    setError(ServerHelper.formatError(context, response, context.getString(R.string.try_again_later)), Exception(Exception("Unable to delete system(synced) :$response")), ErrorShow.DIALOG, ErrorType.ENLIGHTEN, null, false)
                }

                // The local copy is removed only after the server confirms, so a failed server
                // delete keeps the local record.
                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    setLoading()
                    Timber.i("System (synced) Deleted Successfully")
                    deleteSystemLocally(context, systemId)
                }
            })
        } else if ((systemData.value?.systemId ?: -1L) < 0L) {
            setLoading()
            Timber.i("System(local) Deleted Successfully")
            deleteSystemLocally(context, systemId)
        }
    }

    /**
     * The caller's statusListener is replaced by one that only refreshes the system status, so the
     * caller is never notified.
     */
    override fun fetchEnvoyData(context: Context, statusListener: SelroBexBaseRepo.StatusListener?, fetchStatus: Boolean, isRefreshRequest: Boolean) {
        super.fetchEnvoyData(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(connectStatus: Boolean) {
                updateSystemStatusAsync()
            }
        }, fetchStatus, isRefreshRequest)
    }
}

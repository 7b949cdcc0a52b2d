package com.dalvaza.installer.view.systems.provision

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import androidx.work.WorkManager
import com.dalvaza.installer.model.data.AgfProfileRequest
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerial
import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerials
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.data.envoy.EnvoyDevicesProvision
import com.dalvaza.installer.model.data.envoy.EnvoyProvision
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.data.envoy.ProvStatus
import com.dalvaza.installer.model.data.envoy.ProvisionDeviceType
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.data.envoy.ProvisionState
import com.dalvaza.installer.model.data.envoy.ProvisionStatus
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import com.dalvaza.installer.repository.fetchEnsemblePairing
import com.dalvaza.installer.repository.SelroBexRepo
import com.dalvaza.installer.repository.UpdateEnvoyProfileCallback
import com.dalvaza.installer.repository.ZalleRioSendCallback
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.service.XBeeBLEManager
import com.dalvaza.installer.utils.trimAgf
import com.dalvaza.installer.view.systems.zallerio.ZalleRioProdKeyValidateTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import timber.log.Timber
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Holds the provisioning state of the connected envoy (grid profile and device provisioning) and
 * publishes it as the status list shown by the provisioning screens.
 */
open class EnvoyProvisionRepo(context: Context? = null) : SelroBexRepo() {

    var envoyProvision: EnvoyProvision? = null
    val envoyProvisionStatus = MutableLiveData<List<ProvisionStatus>>()
    @JvmField val provisionState = MutableLiveData<ProvisionState>()
    val ensembleDevices = MutableLiveData<EnsembleDeviceSerials>()
    val ensembleDeviceToProvision = MutableLiveData<List<EnsembleDeviceSerial>>()
    var shouldStartProvision = false
    var provisionRequest = false
    /** The grid profile status of an upload the envoy refused with 401 (its local file is deleted). */
    val zalleRioUploadError401 = MutableLiveData<EnvoyProvision.ZalleRioStatus?>()

    /** Per device key: (value, event name, time); stored as events when the screen quits. */
    val ensembleProvisionLogs = LinkedHashMap<String, Triple<String?, String, Date>>()

    fun getProvisionState(): MutableLiveData<ProvisionState> = provisionState

    /** Makes sure a provision object exists for the connected envoy. */
    private fun currentProvision(): EnvoyProvision? {
        val serialNumber = currentEnvoySerialNumber.value ?: return envoyProvision
        if (envoyProvision?.envoySerialNumber != serialNumber) {
            envoyProvision = EnvoyProvision(serialNumber)
        }
        return envoyProvision
    }

    /**
     * Follows the BLE scan of the XBee devices: the devices found so far are published, and the
     * scan's end picks the provision confirmation with or without devices.
     */
    fun onBleStatusUpdate(status: XBeeBLEManager.Status, devices: List<EnsembleDeviceSerial>) {
        ensembleDeviceToProvision.postValue(devices)
        when (status) {
            XBeeBLEManager.Status.SCAN_STARTED -> ProvisionState.ENSEMBLE_BLE_SCAN
            XBeeBLEManager.Status.SCAN_COMPLETE ->
                if (devices.any { it.macAddress != null }) ProvisionState.ENSEMBLE_PROVISION_CONFIRMATION
                else ProvisionState.ENSEMBLE_PROVISION_CONFIRMATION_NO_DEVICE
            XBeeBLEManager.Status.SENDING_LINK_KEYS -> ProvisionState.ENSEMBLE_BLE_LINK_KEY
            XBeeBLEManager.Status.SENDING_LINK_KEY_FAILED -> ProvisionState.ENSEMBLE_PROVISION_INCOMPLETE_WITH_NO_KEY_TRANSFER
            XBeeBLEManager.Status.PROCESS_COMPLETE -> ProvisionState.ENSEMBLE_PROVISIONING
            else -> null
        }?.let { provisionState.postValue(it) }
    }

    /** Sends the link keys to the XBee devices found by the BLE scan. */
    fun startBleProvision() {
        provisionState.value = ProvisionState.ENSEMBLE_BLE_LINK_KEY
        XBeeBLEManager.getInstance().sendLinkKeysToEnsemble(
            ensembleDeviceToProvision.value.orEmpty().filter { it.macAddress != null },
        )
    }

    /** The installer skips the BLE step when no device was found; the ensemble stays unprovisioned. */
    fun skipProvision() {
        XBeeBLEManager.getInstance().stopScan()
        provisionState.value = ProvisionState.ENSEMBLE_PROVISION_INCOMPLETE
    }

    /** Reads the pairing state of the ensemble devices from the connected gateway. */
    suspend fun getEnsemblePairingStatus(context: Context): EnsembleDevicesProvisionStatus? =
        EnvoyApiWrapper.getInstance(context, systemData.value, currentEnvoySerialNumber.value)
            ?.getProvisionStatus()?.getOrNull()

    /** Publishes the pairing state to ensemblePairingData and the status list, then tells the listener. */
    fun getEnsemblePairing(context: Context, listener: CallCompleteListener<Any?>?) {
        CoroutineScope(Dispatchers.IO).launch { fetchEnsemblePairing(context, listener) }
    }

    /**
     * Rebuilds the status list from [envoyProvision]: a header row for the envoy, then one row per
     * step that has a status.
     */
    fun updateProvisionStatusList(context: Context): List<ProvisionStatus>? {
        val provision = envoyProvision ?: return null
        val list = ArrayList<ProvisionStatus>()
        list.add(ProvisionStatus(headerText = context.getString(R.string.envoy) + " " + provision.envoySerialNumber))
        fun add(status: ProvStatus?, titleRes: Int, type: ProvisionDeviceType? = null) {
            status ?: return
            list.add(
                ProvisionStatus(
                    status.getState(provisionRequest),
                    status.getDisplayMessage(context, context.getString(titleRes)),
                    type = type,
                ),
            )
        }
        add(provision.zalleRioStatus, R.string.grid_profile, ProvisionDeviceType.GRID_PROFILE)
        add(provision.pcuProvision, R.string.microinverters)
        add(provision.acbProvision, R.string.ac_batteries)
        add(provision.nsrProvision, R.string.q_relays)
        add(provision.enchargeProvision, R.string.encharges, ProvisionDeviceType.ENCHARGE)
        add(provision.solrovoProvision, R.string.solrovo, ProvisionDeviceType.SOLROVO)
        add(provision.generatorStatus, R.string.generator)
        provision.updated = Date()
        envoyProvisionStatus.postValue(list)
        return list
    }

    /**
     * Stores the provisioning result of the connected envoy for the current site.
     */
    fun saveProvisionDetailsToDB(context: Context, provisionJson: String?, areAllDevicesProvisioned: Boolean) {
        val serialNumber = currentEnvoySerialNumber.value ?: return
        val detail = EnvoyProvisionDetail(
            serialNumber = serialNumber,
            siteId = SiteDataManager.getInstance().site?.systemId ?: -1,
            provisionData = provisionJson,
            areAllDevicesProvisioned = areAllDevicesProvisioned,
        )
        CoroutineScope(Dispatchers.IO).launch {
            DatabaseHelper.getInstance(context)?.envoyProvisionDao()?.insert(detail)
            lastProvisionData.postValue(detail)
        }
    }

    /**
     * Grid profile step: reads the envoy's grid profiles; with the site's profile known it hands
     * them to [UpdateEnvoyProfileCallback], else records the selected one in the grid profile
     * status and the listener gets whether the envoy answered.
     */
    open fun startProfileAndTariffUpgrade(
        context: Context,
        isProvisionRequest: Boolean,
        isInitialProvision: Boolean,
        callCompleteListener: CallCompleteListener<ResponseBody>?,
    ) {
        provisionRequest = isProvisionRequest
        val provision = currentProvision()
        provision?.zalleRioStatus = EnvoyProvision.ZalleRioStatus(message = context.getString(R.string.verifying))
        updateProvisionStatusList(context)
        EnvoyApiClientHelper.getClient(context)?.getAgfProfiles()?.enqueue(object : ApiCallback<AgfProfilesResponse>() {
            override fun onSuccess(response: AgfProfilesResponse?, headers: Headers) {
                // With the site's profile known, the envoy gets it (set, or uploaded then set).
                systemZalleRio(context)?.let {
                    UpdateEnvoyProfileCallback(this@EnvoyProvisionRepo, it, context,
                        CallCompleteListener { b, _ -> callCompleteListener?.onComplete(b, null) }, isProvisionRequest)
                        .onComplete(true, response)
                    return
                }
                val selected = response?.getSelectedProfileName()
                provision?.zalleRioStatus?.apply {
                    envoyProfileId = response?.selectedProfileId
                    envoyProfileVersion = response?.profiles?.firstOrNull { it.id == response.selectedProfileId }?.version
                    isUpdated = selected != null
                    message = selected ?: context.getString(R.string.not_updated)
                }
                updateProvisionStatusList(context)
                callCompleteListener?.onComplete(selected != null, null)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                provision?.zalleRioStatus?.apply {
                    message = null
                    errorCode = ProvisionError.API_FAILED
                    errorMessage = context.getString(R.string.api_failed)
                    isUpdated = false
                }
                updateProvisionStatusList(context)
                setError(context.getString(R.string.there_was_an_error_while_getting_grid_profile), Exception(response.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                callCompleteListener?.onComplete(false, null)
            }
        }) ?: callCompleteListener?.onComplete(false, null)
    }

    /** The site's grid profile of the connected envoy, as stored when the profile list was fetched. */
    private fun systemZalleRio(context: Context): GridProfilesResponse.ZalleRio? =
        systemData.value?.envoys?.firstOrNull { it.serialNumber == currentEnvoySerialNumber.value }?.zalleRioId?.trimAgf()
            ?.let { DatabaseHelper.getInstance(context)?.zalleRioDao()?.getZalleRioById(it)?.get() }

    /** Makes the given grid profile the envoy's selected one. */
    fun setZalleRio(context: Context, profile: GridProfilesResponse.ZalleRio, listener: CallCompleteListener<Any?>) {
        EnvoyApiClientHelper.getClient(context)?.setAgfProfile(AgfProfileRequest(profile.name.orEmpty(), profile.version!!))
            ?.enqueue(ZalleRioSendCallback(this, context, listener, profile)) ?: listener.onComplete(false, null)
    }

    /**
     * Uploads the downloaded file of the connected envoy's site profile once the production key check has ended;
     * without the file the listener gets false.
     */
    fun uploadZalleRio(context: Context, listener: CallCompleteListener<Any?>) {
        val connectedEnvoyGpId = systemZalleRio(context)?.id
        val part = connectedEnvoyGpId?.let { FileUtils.getMultipartFile(context, Constants.FilePath.GRID_PROFILES, it) }
            ?: return listener.onComplete(false, null)
        val file = Ref.ObjectRef<MultipartBody.Part>().apply { element = part }
        ZalleRioProdKeyValidateTask.resetWorkStatus()
        ZalleRioProdKeyValidateTask.updateZalleRioKeyForProductionIfRequired(context, WorkManager.getInstance(context))
        CoroutineScope(Dispatchers.IO).launch {
            uploadZalleRio(context, file, this@EnvoyProvisionRepo, connectedEnvoyGpId,
                CallCompleteListener<ResponseBody> { b, body -> listener.onComplete(b, body) })
        }
    }

    /**
     * Device step: compares the devices the envoy has provisioned with the site's
     * microinverters and AC batteries; on a provision request the missing ones are sent to the
     * envoy first.
     */
    fun provisionEnvoy(context: Context, isProvisionRequest: Boolean = provisionRequest) {
        // A provision request brings the site's grid profile to the envoy first, then its devices.
        if (isProvisionRequest) {
            startProfileAndTariffUpgrade(context, true, false, CallCompleteListener { _, _ -> provisionDevices(context, true) })
            return
        }
        provisionDevices(context, false)
    }

    private fun provisionDevices(context: Context, isProvisionRequest: Boolean) {
        provisionRequest = isProvisionRequest
        val provision = currentProvision() ?: return
        val client = EnvoyApiClientHelper.getClient(context) ?: return
        provisionState.value = if (provisionRequest) ProvisionState.NON_ENSEMBLE_PROVISIONING else ProvisionState.PROVISION_VERIFYING
        client.getProvision().enqueue(object : ApiCallback<EnvoyDevicesProvision>() {
            override fun onSuccess(response: EnvoyDevicesProvision?, headers: Headers) {
                provision.envoyInventory = response
                val missing = updateDeviceProvision(context, provision, response)
                if (provisionRequest && missing.isNotEmpty()) {
                    provisionRequest = false
                    client.setDevices(EnvoyDevicesProvision(provision.envoySerialNumber, missing))
                        .enqueue(object : ApiCallback<ResponseBody>() {
                            override fun onSuccess(response: ResponseBody?, headers: Headers) {
                                Timber.i("Provisioning is completed")
                                provisionEnvoy(context)
                            }

                            override fun onError(code: Int, response: Any?, headers: Headers?) {
                                setError(context.getString(R.string.unable_to_complete_provisioning), Exception(response.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                                provisionState.value = ProvisionState.PROVISION_VERIFICATION_COMPLETE
                            }
                        })
                } else {
                    provisionRequest = false
                    completeVerification(context, provision)
                }
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                setError(context.getString(R.string.unable_to_complete_provisioning), Exception(response.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                provisionState.value = ProvisionState.PROVISION_VERIFICATION_COMPLETE
            }
        })
    }

    /** Stores the verified result for the site, then shows it as complete. */
    private fun completeVerification(context: Context, provision: EnvoyProvision) {
        val areAllDevicesProvisioned = listOfNotNull(provision.pcuProvision, provision.acbProvision)
            .all { it.isUpdated == true }
        saveProvisionDetailsToDB(context, updateProvisionStatusList(context).toJson(), areAllDevicesProvisioned)
        provisionState.value = ProvisionState.PROVISION_VERIFICATION_COMPLETE
    }

    /**
     * Updates the microinverter and AC battery rows from the envoy's list and returns the site
     * devices the envoy does not have yet, grouped by type and part number.
     */
    private fun updateDeviceProvision(
        context: Context,
        provision: EnvoyProvision,
        onEnvoy: EnvoyDevicesProvision?,
    ): ArrayList<com.dalvaza.installer.model.data.envoy.EnvoyDevice> {
        val missing = ArrayList<com.dalvaza.installer.model.data.envoy.EnvoyDevice>()
        val system = systemData.value
        val siteDevices = listOf(
            DeviceType.MICROINVERTER to system?.inverters?.map { it.partNumber.orEmpty() to it.serialNumber }.orEmpty(),
            DeviceType.BATTERY to system?.batteries?.map { it.partNumber.orEmpty() to it.serialNumber }.orEmpty(),
        )
        siteDevices.forEach { (type, devices) ->
            val envoySerials = onEnvoy?.getDevices(type)?.partNumbers
                ?.flatMap { part -> part.serialNumbers.map { it.namber } }.orEmpty()
            val notOnEnvoy = devices.filter { !envoySerials.contains(it.second) }
            val status = EnvoyProvision.DeviceProvision(
                isUpdated = notOnEnvoy.isEmpty(),
                message = context.getString(R.string.provisioned, "(${devices.size - notOnEnvoy.size}/${devices.size})"),
            )
            if (devices.isEmpty()) return@forEach
            if (type == DeviceType.MICROINVERTER) provision.pcuProvision = status else provision.acbProvision = status
            if (notOnEnvoy.isNotEmpty()) {
                missing.add(
                    com.dalvaza.installer.model.data.envoy.EnvoyDevice(
                        type,
                        ArrayList(notOnEnvoy.groupBy({ it.first }, { it.second }).map { (part, serials) ->
                            com.dalvaza.installer.model.data.envoy.EnvoyDevicePartNumber(part, ArrayList(serials))
                        }),
                    ),
                )
            }
        }
        updateProvisionStatusList(context)
        return missing
    }
}

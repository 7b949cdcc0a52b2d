package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import androidx.core.graphics.drawable.toBitmapOrNull
import coil.imageLoader
import coil.request.ImageRequest
import com.dalvaza.installer.BuildConfig
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.api.NewDeviceRequest
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyDeviceRequest
import com.dalvaza.installer.model.data.EnvoyZalleRioResponse
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.Scanned
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Pushes the offline changes of a system and its devices to the server during sync.
 *
 * What stays here is another version's offline claim flow (startOperation, claiming, energy
 * profiles, readiness stages). It needs Intersection, CreateSystemOperation, BaseOperationListener,
 * ExitType, OfflineSyncItem and SystemClaimRequest, which this tree does not hold, and nothing
 * calls it; it stays out of the build. The device steps of this piece stand in ITKSyncPush.kt
 * (it was ITKSyncPush.5.kt).
 */

@SuppressLint("MissingPermission")
class ITKSyncPushOfflineClaim(private val mContext: Context) {

    /**
     * This holds the last 422 body parsed from any step in this push and is reused in the log
     * lines.
     */
    private var syncServerError: PCUSyncErrorResponse? = null

    @SuppressLint("MissingPermission")
    fun startOperation(dbHelper: DatabaseHelper?) {
        if (!(mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .activeNetworkInfo?.isConnected!!) {
            appendError(
                R.string.adding_system,
                ErrorResponse(dar = null, errors = arrayListOf(mContext.getString(R.string.network_not_available)))
            )
            // With no connection, an error is recorded and no server call is made.
            return
        }

        val intersection = Intersection.getInstance(mContext)
        intersection.database = dbHelper

        val option = CreateSystemOperation(
            context = mContext,
            operationListener = object : BaseOperationListener {
                override fun onOperationFinished(response: Any?, successful: Boolean, error: ErrorResponse?) {
                    //If the system is already created then do not show error screen, proceed with Sync
                    if (successful || (!successful && error?.code == HttpURLConnection.HTTP_OK && response != null)) {
                        error?.let { appendError(R.string.adding_system, error) }
                        // Claiming works from the system stored in the database, not from the
                        // in-memory request.
                        proceedForClaiming(intersection.database!!.systemDao()!!.getOfflineEnSystem())
                    } else {
                        //If the system is NOT created than show error screen and do not proceed with Sync

                        // Check if the Gateway is already created, than reset its added flag in the DB
                        if (intersection.database!!.systemDao()!!.getOfflineEnSystem()?.isGatewayAdded == true) {
                            // On failure, the gateway-added flag is cleared so a later sync tries
                            // the gateway again.
                            intersection.database!!.systemDao()!!.updateOfflineEnSystem(
                                intersection.database!!.systemDao()!!
                                    .getOfflineEnSystem()?.also { it.isGatewayAdded = false }!!
                            )
                        }
                        //set system exit type as "Oh! snap" from Sync Screen
                        intersection.exitType = ExitType.ErrorSyncScreenExit
                        // appendError may change exitType, so the value is saved here and restored
                        // below to keep ErrorSyncScreenExit in force.
                        val exType = intersection.exitType
                        error?.let { appendError(R.string.adding_system, error) }
                        intersection.exitType = exType
                        Timber.i("System create operation failed PROCEED to Sync screen Ohh snap")
                    }
                }
            },
            intersection.database?.systemDao()?.getOfflineEnSystem(),
            dbHelper
        )
        // System creation runs first. Claiming and device sync continue only from its listener.
        option.startOperation()
    }

    private fun proceedForClaiming(offlineSyncItem: OfflineSyncItem?) {
        // Claiming always begins by fetching the energy profiles, since the claim request needs
        // the active grid profile id.
        fetchEnergyProfileListOnline(offlineSyncItem!!)
    }

    private fun claimGatewayOnline(offlineSyncItem: OfflineSyncItem) {
        if (mContext != null) {
            updateNotification(
                offlineSyncItem.enSystem.systemName,
                mContext.getString(R.string.claiming_gateway)
            )
        }
        val clientHelper = OAuth2ApiClientHelper.getInstance(mContext)
        val claimGatewayResponse = clientHelper?.claimGateway(
            offlineSyncItem.enSystem.systemId, offlineSyncItem.systemClaimRequest
        )?.executeRequest()
        if (claimGatewayResponse?.isSuccessful == true) {
            // After a successful claim, the gateway, linking and system status flags are all set
            // before the database is reset online.
            offlineSyncItem.enSystem.isGatewayAdded = true
            offlineSyncItem.enSystem.isGatewayLinkingStatus = true
            offlineSyncItem.enSystem.isSystemStatus = true

            if (mContext != null) {
                updateNotification(
                    offlineSyncItem.enSystem.systemName,
                    mContext.getString(R.string.claim_gateway)
                            + " " + mContext.getString(R.string.complete)

                )
            }

            Timber.i("Gateway Claiming request passed")
            intersection?.database?.resetOfflineEnSystemOnline(offlineSyncItem.enSystem)
        } else {
            val errorBody = claimGatewayResponse?.errorBody()?.string()
            val code = claimGatewayResponse?.code()
            try {
                val errorMessage = getErrorResponse(errorBody)
                if (code == 422) {
                    // A 422 body is kept in syncServerError and the method returns here, so
                    // neither appendError nor the "failed" notification runs for it.
                    syncServerError = Gson().fromJson(
                        errorBody.toString(),
                        PCUSyncErrorResponse::class.java
                    )
                    Timber.i("Gateway claim failed Snap **** ${syncServerError?.reason ?: errorBody}")
                    return
                }
                // Errors other than 422 are recorded and then shown as a failed claim.
                appendError(R.string.claim_gateway, errorMessage)
            } catch (e: Exception) {
                Timber.e(e, "Exception while claiming Gateway")
                appendError(
                    R.string.claim_gateway,
                    handleSystemSyncError(mContext, e.localizedMessage)
                )
            }
            if (mContext != null) {
                updateNotification(
                    offlineSyncItem.enSystem.systemName,
                    mContext.getString(R.string.claim_gateway)
                            + " " + mContext.getString(R.string.failed)
                )
            }
            Timber.i("Gateway Claiming request Snap **** ${syncServerError?.reason ?: errorBody}")
        }
    }

    private fun fetchEnergyProfileListOnline(offlineSyncItem: OfflineSyncItem) {
        val offlineEnSystem = intersection?.database?.systemDao()?.getOfflineEnSystem()
        if (mContext != null) {
            updateNotification(
                offlineSyncItem.enSystem.systemName,
                mContext.getString(R.string.energyprofile_list)
            )
        }
        val clientHelper = OAuth2ApiClientHelper.getInstance(mContext)
        val energyProfileResponse = clientHelper?.getEnergyProfiles()?.executeRequest()

        val profileList = ArrayList<EnvoyZalleRioResponse>()
        // executeFlow creates the system on the server and then syncs devices. It is defined here
        // so the 422 path can call it again after pruning.
        fun executeFlow() {
            updateNotification(
                offlineSyncItem.enSystem.systemName,
                mContext.getString(R.string.adding_system)
            )
            val createSystemResponse =
                clientHelper?.createSystem(offlineSyncItem.enSystem.systemName, offlineSyncItem.enSystem)
                    ?.executeRequest()
            if (createSystemResponse?.isSuccessful!!) {
                if (mContext != null) {
                    updateNotification(
                        offlineSyncItem.enSystem.systemName,
                        (mContext.getString(R.string.adding_system)
                                + " " + mContext.getString(R.string.complete))
                    )
                }
                // The Response-Key header names the cached QR image so it can be shown while
                // offline.
                val responseKey = createSystemResponse.headers()["Response-Key"]
                val systemResponse = Gson().fromJson(
                    createSystemResponse.body().toString(),
                    EnSystem::class.java
                )

                intersection?.database?.run {
                    systemDao()?.updateIncompleteEnSystem(systemResponse)

                    //Here @property(system) is mapped locally with response
                    systemDao()?.updateOfflineEnSystem(offlineSyncItem.enSystem.apply {
                        // The server's systemId is copied onto the offline system so later device
                        // calls use it.
                        systemId = systemResponse?.systemId
                    })
                    this@ITKSyncPushOfflineClaim.intersection?.database =
                        this@ITKSyncPushOfflineClaim.intersection?.database

                    // Generate QR Code image and save it with response key in order to
                    // save this image in offline mode.
                    val systemDao = this@ITKSyncPushOfflineClaim.intersection?.database?.systemDao()
                    val savedEnsystem = systemDao?.getOfflineEnSystem()
                    savedEnsystem?.response_key = responseKey
                    Timber.i("Response key for ${systemDao?.getOfflineEnSystem()} Response-Key is $responseKey")
                    systemDao?.updateOfflineEnSystem(savedEnsystem)
                    val imageUrl = generateQrCodeIconUrl(
                        responseKey, false, mContext.resources
                            .getDimension(R.dimen.exit_bar_qr_code_holder)
                    )
                    // The QR image is written to the external cache as "<responseKey>.png".
                    val iconUrl = File(mContext.externalCacheDir, responseKey + ".png")
                    val loaderOption = ImageRequest.Builder(mContext)
                        .data(imageUrl)
                        .target { drawable ->
                            mContext.resources
                            val size = mContext.resources.getDimensionPixelSize(
                                R.dimen.exit_bar_qr_code_holder
                            )
                            // The drawable is rendered square at the QR holder size and written as
                            // a PNG at full quality.
                            FileOutputStream(iconUrl).use { out ->
                                drawable.toBitmapOrNull(size, size)
                                    ?.compress(Bitmap.CompressFormat.PNG, 100, out)
                            }
                        }
                        .build()
                    val loader = mContext!!.imageLoader
                    // Image loading is enqueued on a background dispatcher, so the file may appear
                    // after sync has moved on.
                    GlobalScope.launch(Dispatchers.Default) {
                        loader.enqueue(loaderOption)
                    }
                }
                // Licence keys are fetched only when the system has none. A failure here is only
                // shown as a notification and does not stop device sync.
                if (offlineSyncItem.enSystem.drmLicenseKey == null) {
                    if (mContext != null) {
                        updateNotification(
                            offlineSyncItem.enSystem.systemName,
                            mContext.getString(R.string.drm_licencelist_list)
                        )
                    }
                    val licenseRespp = clientHelper?.getLicencesKey()?.executeRequest()
                    if (licenseRespp?.isSuccessful!!) {
                        Timber.i("## Drm_LicenseKeyResponse = ${licenseRespp.body()}")
                        offlineSyncItem.enSystem.drmLicenseKey = licenseRespp.body()?.drmlicimsList
                        offlineSyncItem.enSystem.drmLicense = licenseRespp.body()?.drmlic
                        if (mContext != null) {
                            updateNotification(
                                offlineSyncItem.enSystem.systemName,
                                mContext.getString(R.string.drm_licencelist_list)
                                        + " " + mContext.getString(R.string.complete)
                            )
                        }
                    } else {
                        if (mContext != null) {
                            updateNotification(
                                offlineSyncItem.enSystem.systemName,
                                mContext.getString(R.string.drm_licencelist_list)
                                        + " " + mContext.getString(R.string.failed)
                            )
                        }
                    }
                }

                // Device sync starts only after the system exists on the server and has a
                // systemId.
                syncDevices(offlineSyncItem.enSystem)
            } else {
                val errorBody = createSystemResponse.errorBody()?.string()
                val code = createSystemResponse.code()
                try {
                    val errorMessage = getErrorResponse(errorBody)
                    if (code == 422) {
                        syncServerError = Gson().fromJson(
                            errorBody.toString(),
                            PCUSyncErrorResponse::class.java
                        )
                        // For each serial the server rejected, drop the matching integrator
                        // gateway (case-insensitive). Then drop the microinverters whose
                        // envoyRefId points to it and the smart switches whose envoy_serial_number
                        // points to it.
                        syncServerError?.deviceSerialNumber?.forEach { serialNumber ->
                            if (intersection?.database?.systemDao()?.getOfflineEnSystem()?.integratorGateways?.removeIf {
                                    if (it.serialNumber.equals(serialNumber, ignoreCase = true)) {
                                        if (BuildConfig.ENABLE_NETWORK_LOGS) Timber.e("## Sync error for ${it.serialNumber}")
                                        true
                                    } else false
                                } == true) {
                                val inverterList = intersection?.database?.systemDao()
                                    ?.getOfflineEnSystem()?.inverters?.filterNot {
                                        if (BuildConfig.ENABLE_NETWORK_LOGS) Timber
                                            .e("## Sync error for connected MI ${it.serialNumber}")
                                        it.envoyRefId?.equals(serialNumber, ignoreCase = true) == true

                                    } as ArrayList<Inverter>?
                                intersection?.database?.systemDao()?.getOfflineEnSystem()?.run {
                                    this.inverters?.forEach { inv -> if (inverterList!!.contains(inv)) {} }
                                    inverters = inverterList

                                    val smartSwitchList = intersection?.database?.systemDao()
                                        ?.getOfflineEnSystem()?.quaviLio?.scanned
                                        ?.asSequence()?.filterNot {
                                            it.envoy_serial_number.equals(
                                                serialNumber,
                                                ignoreCase = true
                                            )
                                        }?.toCollection(ArrayList())

                                    quaviLio?.scanned = smartSwitchList
                                } ?: appendError(R.string.adding_system, syncServerError?.reason)
                            }
                        }

                        // A readiness of 0 means no sync stage has run yet, so this failure ends
                        // the flow without a retry.
                        if (intersection?.database?.systemDao()?.getOfflineEnSystem()?.readiness == 0.0F) {
                            if (mContext != null) {
                                updateNotification(
                                    offlineSyncItem.enSystem.systemName,
                                    mContext.getString(R.string.system_creation_failed)
                                )
                            }
                            Timber.i("Gateway Add request Snap **** ${syncServerError?.reason ?: errorBody}")
                            return
                        } else {
                            // After the rejected gateways and their linked devices are removed,
                            // system creation is retried by calling executeFlow again. This
                            // repeats until the server accepts or readiness reads 0.
                            executeFlow()
                        }
                    }
                    // Reached for non-422 errors and also after a 422 retry returns.
                    appendError(R.string.adding_system, errorMessage)
                } catch (e: Exception) {
                    Timber.e(e, "Exception while adding Gateway to server")
                    appendError(
                        R.string.adding_system,
                        handleSystemSyncError(mContext, e.localizedMessage)
                    )
                }
                if (mContext != null) {
                    updateNotification(
                        offlineSyncItem.enSystem.systemName,
                        mContext.getString(R.string.adding_system)
                                + " " + mContext.getString(R.string.failed)
                    )
                }
                Timber.i("Gateway Add request Snap **** ${syncServerError?.reason ?: errorBody}")
            }

        }
        // Nothing is created when fetching energy profiles fails; the failure is only logged.
        if (energyProfileResponse?.isSuccessful!!) {
            val responseKey = energyProfileResponse.headers()["Response-Key"]
            Timber.i("## Energy Response Key = $responseKey")
            profileList.addAll(energyProfileResponse.body()!!)

            val zalleRio = EnvoyZalleRioResponse()
            val zalleRioArray = ArrayList<EnvoyZalleRioResponse>()
            zalleRioArray.add(zalleRio)

            if (profileList.size > 0) {
                // The active grid profile id is written into the claim request. The find call
                // needs an active entry in the list.
                if (offlineSyncItem.systemClaimRequest != null) {
                    offlineSyncItem.systemClaimRequest!!.zalleRioId =
                        profileList.find { it.active }?.id!!
                    executeFlow()

                } else {
                    // When no claim request exists, one is built from the system's own fields.
                    // This happens only if systemName is non-null.
                    EnSystem.LicenseCompanyIMs().let {
                        offlineSyncItem.enSystem.systemName?.let { it1 ->
                            SystemClaimRequest(
                                createdOffline = false,
                                enclaveGroupId = offlineSyncItem.enSystem.enclaveGroupId!!,
                                gatewayPartNumber = offlineSyncItem.enSystem.partNumber,
                                gatewaySerialNumber = offlineSyncItem.enSystem.serialNumber,
                                geoCreatedAt = offlineSyncItem.enSystem.geoCreatedAt.toString(),
                                geoCreatedLatitude = offlineSyncItem.enSystem.geoCreatedLatitude,
                                geoCreatedLongitude = offlineSyncItem.enSystem.geoCreatedLongitude,
                                zalleRioId = profileList.find { it.active }?.id!!,
                                installerId = offlineSyncItem.enSystem.installerUserId,
                                licenseCompanyMetadata = it,
                                siteName = offlineSyncItem.enSystem.systemName
                            ).let {
                                offlineSyncItem.systemClaimRequest = it
                            }
                        }
                    }
                    executeFlow()
                }

            } else {
                offlineSyncItem.also { systemClaimRequest ->
                    EnSystem.LicenseCompanyIMs().let {
                        offlineSyncItem.enSystem.systemName?.let { it1 ->
                            SystemClaimRequest(
                                createdOffline = false,
                                enclaveGroupId = offlineSyncItem.enSystem.enclaveGroupId!!,
                                gatewayPartNumber = offlineSyncItem.enSystem.partNumber,
                                gatewaySerialNumber = offlineSyncItem.enSystem.serialNumber,
                                geoCreatedAt = offlineSyncItem.enSystem.geoCreatedAt.toString(),
                                geoCreatedLatitude = offlineSyncItem.enSystem.geoCreatedLatitude,
                                geoCreatedLongitude = offlineSyncItem.enSystem.geoCreatedLongitude,
                                zalleRioId = profileList.find { it.active }?.id!!,
                                installerId = offlineSyncItem.enSystem.installerUserId,
                                licenseCompanyMetadata = it,
                                siteName = offlineSyncItem.enSystem.systemName
                            ).let {
                                systemClaimRequest.systemClaimRequest = it
                            }
                        }
                    }
                }
                executeFlow()
            }

        } else {
            Timber.i("Gateway Add request Snap **** EnergyProfileGet Request not passed")
        }
    }

    private fun syncDevices(system: EnSystem) {
        val dbSystem = intersection?.database?.systemDao()?.getOfflineEnSystem()
        // Each call advances readiness by one, and only the stage matching the new value runs. For
        // example, 0 becomes 1 and runs the gateway claim, and 2 becomes 3 and runs the
        // microinverter step.
        dbSystem?.readiness++
        intersection?.database?.systemDao()?.updateIncompleteEnSystem(dbSystem)

        //check if the Gateway needs to be claimed
        if (dbSystem?.readiness == 1.0F) {
            // The gateway is claimed at most once: the claim is skipped when the DAO already
            // reports it as added.
            if (intersection?.database?.systemDao()?.isGatewayAdded == true) {
                Timber.i("Gateway is already added...STARTING FURTHER SYNC")
            } else {
                Timber.i("Gateway claiming comes in priority...STARTING..IG GatewayClaim")
                claimGatewayOnline(OfflineSyncItem(system, null))
            }
        }

        //check if Load Control Kit needs to be added
        if (dbSystem?.readiness == 2.0F) {
            //check if QuaviLio needs to be added
            val quaviLio = dbSystem.quaviLio

            // An entry that is both created and updated offline is added twice. The list only
            // decides whether createLoadControlKitsOnline runs.
            val scannedLCk: ArrayList<Scanned>? = ArrayList()
            //Check from the QuaviLio list if any device and their serial numbers are created offline
            quaviLio?.scanned?.filter { it.createdOffline }?.forEach {
                scannedLCk?.add(it)
            }
            //check from the QuaviLio list if any device and their serial numbers are updated offline
            quaviLio?.scanned?.filter { it.updatedOffline }?.forEach {
                scannedLCk?.add(it)
            }

            val deviceRequestLCk = ArrayList<NewDeviceRequest>()
            val updateRequestLCk = ArrayList<Any>()

            if (scannedLCk?.isNotEmpty()!!) {
                Timber.i("LoadControl device request list Event+ proceed calling SYNC...STARTING..IG")
                createLoadControlKitsOnline(deviceRequestLCk, updateRequestLCk, dbSystem, intersection!!.database)
            } else {
                Timber.i("LoadControl device request list Event- Create gateways")
                quaviLio?.scanned?.clear()
            }
        }

        //check if Micro Inverters need to be added
        if (dbSystem?.readiness == 3.0F) {
            // Any inverter with an empty systemId sends the flow to the gateway path instead of
            // the inverter upload.
            val isRequestCreated =
                dbSystem?.inverters?.any { it.systemId?.isEmpty()!! }!!
            if (isRequestCreated) {
                Timber.i("Gateway Add request not passed launching IG Gateway1")
                fetchOwnerClaimEnSystem(listOf(dbSystem), null)
            } else {
                //Check from the MicroInverters list if any device and their serial numbers are deleted
                // offline
                val scannedMicroInv: ArrayList<Inverter>? = ArrayList()

                dbSystem?.inverters?.filter {
                    // A non-zero deletedOfflineFrom marks an inverter as deleted offline. Only
                    // inverters already bound to a system count here.
                    it.deletedOfflineFrom != 0L && it.systemId?.isEmpty()!!.not()
                }?.forEach {
                    scannedMicroInv?.add(it)
                }
                //check from the MicroInverters list if any device and their serial numbers are updated
                // offline
                dbSystem?.inverters?.filter { it.updatedOffline && it.systemId?.isEmpty()!!.not() }
                    ?.forEach {
                        scannedMicroInv?.add(it)
                    }

                val deviceRequestMicroInverters =
                    ArrayList<NewDeviceRequest>()
                val updateRequestMicroInverters = ArrayList<Any>()

                if (scannedMicroInv?.isNotEmpty()!!) {
                    Timber.i("Gateway Add request passed launching Lck")
                    createMicroInvertersOnline(
                        deviceRequestMicroInverters,
                        updateRequestMicroInverters, dbSystem, intersection!!.database
                    )
                } else {
                    dbSystem?.inverters?.clear()
                }
            }
        }

        Timber.i("Sync Updates on server are done!!!!!!!")
    }
        private fun fetchOwnerClaimEnSystem(
        tempGroups: List<EnSystem?>,
        dbHelper: DatabaseHelper?
    ) {
        // readiness is reset to 1 before the gateways are uploaded.
        dbHelper?.systemDao()?.getOfflineEnSystem()?.readiness = 1.0F
        dbHelper?.systemDao()?.updateOfflineEnSystem(dbHelper?.systemDao()?.getOfflineEnSystem())
        tempGroups?.forEach {
            createIntegratorGatewaysOnline(
                it!!,
                arrayListOf(),
                arrayListOf(),
                dbHelper
            )
        }
    }


}

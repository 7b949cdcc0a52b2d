package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.NotificationUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.system.SystemStatusUtils
import java.io.IOException
import java.util.HashSet
import retrofit2.Call
import timber.log.Timber

@SuppressLint("MissingPermission")
class ITKSyncPush(private val mContext: Context) {
    private var mSystemId: Long? = null
    private var mListener: OnSyncListener? = null
    private var systemReferenceFromENL: EnSystem? = null
    private var shouldRetry = false
    private var networkTimerHandler: Handler? = null
    private var networkTimerRunnable: Runnable? = null


    private fun updateObteRenData(context: Context?) {
        val databaseInstance = DatabaseHelper.getInstance(context)
        val systemId = mSystemId ?: return
        val dryContactdao = databaseInstance.dryContactdao()
        val obteRenConfigData = dryContactdao.fetchObteRenDetails(systemId.toString())
        // The config is pushed only when it was created or changed offline; a record without these
        // flags is left as is.
        if (obteRenConfigData != null && (obteRenConfigData.createdOffline == true || obteRenConfigData.updatedOffline == true)) {
            val mylaps = OAuth2ApiClientHelper.getInstance(
                mContext)?.sendObteRenConfig(systemId, obteRenConfigData.getContacts())
            val response = mylaps?.executeRequest()
            if (response?.isSuccessful == true) {
                obteRenConfigData.createdOffline = false
                obteRenConfigData.updatedOffline = false
                obteRenConfigData.setModifiedByHomeOwner(false)
                dryContactdao.insert(obteRenConfigData)

            } else {
                // The record is written back with its offline flags unchanged, so the push is
                // tried again on the next sync.
                dryContactdao.insert(obteRenConfigData) //Retry Later
            }
        }
    }


    private fun updateNotification(title: String?, message: String) {
        // Notifications are posted only when no listener is attached; with a listener, progress is
        // reported through it instead.
        if (mListener == null) {
            val notificationManager = NotificationManagerCompat.from(mContext)
            val mBuilder = NotificationCompat.Builder(mContext, NotificationUtils.SYNC_CHANNEL_ID)
                .setProgress(100, 0, true)
            if (title != null) mBuilder.setContentTitle(
                mContext.getString(R.string.synchronizing)
                        + title
            )
            mBuilder.setContentText(message)
            mBuilder.setSmallIcon(R.drawable.ic_notification)
            notificationManager.notify(NotificationUtils.SYNC_NOTIFICATION_ID, mBuilder.build())
        }
    }

    private fun updateSystemAfterPUT(system: EnSystem?) {
        Timber.i("Functional Validation time " + system?.functionalValidationCompletedTime)
        Timber.i("Functional Testing time " + system?.functionalTestingCompletedTime)
        Timber.i("Homeowner Walk Through Status " + system?.homeWalkthroughComplete)
        Timber.i("Integrator Gateway Validation time " + system?.integratorGatewayValidationCompletedTime)

        val validationTime=system?.functionalValidationCompletedTime
        val functionalTestingCompletedTime=system?.functionalTestingCompletedTime

        val ITGValidationTime=system?.integratorGatewayValidationCompletedTime

        // Zero is treated the same as null, meaning the step is not yet completed.
        if(validationTime!=null && validationTime!=0L){
           PreferencesManager.getInstance(mContext)?.setSiteDetailsInPreferences(
                system?.systemId.toString(),
                "LIVE_STATUS_FT",
                validationTime
            )
        }

        if(functionalTestingCompletedTime!=null && functionalTestingCompletedTime!=0L){
            PreferencesManager.getInstance(mContext)?.setSiteDetailsInPreferences(
                system?.systemId.toString(),
                "LIVE_STATUS_FT_COMPLETE",
                functionalTestingCompletedTime
            )
        }

        if(ITGValidationTime!=null && ITGValidationTime!=0L)
            PreferencesManager.getInstance(mContext)?.setSiteDetailsInPreferences(
                system?.systemId.toString(),
                "INTEGRATOR_GATEWAY_VALIDATION",
                ITGValidationTime
            )
    }

    private fun updateSystemOnline(enSystem: EnSystem, dbHelper: DatabaseHelper?): EnSystem? {
        Timber.i("#ITKSync: " + "ITKSync ->  System Update revertBatteryConfig : " + enSystem.revertBatteryConfig)
        updateNotification(
            enSystem.systemName,
            mContext.getString(R.string.updating_system_details)
        )
        val mylaps = OAuth2ApiClientHelper.getInstance(mContext)?.updateSystem(enSystem.systemId,enSystem.toString())
        val response = mylaps?.executeRequest()


        if (response?.isSuccessful == true) {
            // The offline flags are cleared only after the server accepts the update; on failure
            // the record keeps its flags and is picked up again on a later sync.
            enSystem.createdOffline = false
            enSystem.updatedOffline = false
            enSystem.locallyStored= true
            dbHelper?.systemDao()?.updateSystem(listOf(enSystem))
            updateNotification(enSystem.systemName,
                mContext.getString(R.string.updating_system_details) +
                        mContext.getString(R.string.complete))
            // Only completion times that are non-null and non-zero are written to preferences, so
            // an unset time on the server never overwrites a stored one.
            updateSystemAfterPUT(enSystem)
            Timber.i("#ITKSync: " + "System Updated successfully")
            return enSystem
        }
        try {
            val errorBody = response?.errorBody()
            val errorBodyString = errorBody?.string()
            val errorResponse = getErrorResponse(errorBodyString)
            // A 422 whose body names "existing_owner" or "existing_host" replaces the first server
            // error with a local message filled with the owner's email. The error is then added
            // with resource id 0 instead of the "updating system details" label.
            if (response?.code() == 422
                && errorBodyString!= null
                && (errorBodyString.contains("existing_owner")
                        || errorBodyString.contains("existing_host"))) {
                // removeFirst throws if the errors list is empty; the catch below then logs it and
                // the failure notification is still shown.
                errorResponse.errors.removeFirst()

                val errorString =
                    if (errorBodyString.contains("existing_owner"))
                        mContext.getString(R.string.existing_owner_offline_sync_message)
                    else
                        mContext.getString(R.string.existing_host_offline_sync_message)

                errorResponse.errors.add(
                    String.format(
                        errorString,
                        enSystem.owner?.email)
                )

                appendError(0, errorResponse)
            } else if (response != null && response.code() == 418) {
                shouldRetry =
                    false
                appendError(R.string.updating_system_details, errorResponse)
            } else {
                appendError(R.string.updating_system_details, errorResponse)
            }
        }catch (e: Exception) {
            Timber.e( e,"Exception while updating system to server")
        }
        updateNotification(enSystem.systemName,
            mContext.getString(R.string.updating_system_details) +
                    mContext.getString(R.string.failed))
        Timber.i("#ITKSync: " + "System update failed")
        return null
    }

    @Throws(IOException::class)
    private fun verifyEnvoyRetireStatusInEnlighten(enSystem: EnSystem): Boolean {
        // A system with a non-positive id has never been created on the server, so there is
        // nothing to check and the sync goes on.
        if (enSystem.systemId > 0) {
            val response = OAuth2ApiClientHelper.getInstance(mContext)?.getSystem(
                enSystem.systemId
            )?.executeRequest()
            if (response?.isSuccessful == true) {
                val systemFromApi = response.body()
                // A successful response with an empty body counts as a failure and stops the sync.
                if (systemFromApi == null) {
                    compileErrorAndDisplay(null)
                    return false
                }
                // The server copy is kept for later sync steps even when no envoy is removed.
                systemReferenceFromENL = systemFromApi
                Timber.i("#ITKSync: " +"Storage data before sync enl: " + systemFromApi.storageMode.toJson())
                val retiredEnvoys: MutableSet<Envoy> = HashSet()

                val options: MutableList<Envoy> = ArrayList()
                if (systemFromApi.systemId > 0) {

                    val serialNumbersFromEnlighten =
                        systemFromApi.envoys?.map { it.serialNumber }

                    val nonRetiredEnvoysInEnlighten = serialNumbersFromEnlighten ?: listOf()
                    val envoys = enSystem.envoys
                    envoys?.forEach {
                        // A local envoy counts as retired when the server no longer lists its
                        // serial and it was not created offline. An envoy created offline is
                        // missing from the server only because it has not been pushed yet.
                        if ((!nonRetiredEnvoysInEnlighten.contains(it.serialNumber)) && !it.createdOffline) {
                            retiredEnvoys.add(it)
                        }
                    }

                    Timber.i("#ITKSync: " + "Retired Envoys in Enlighten : " + retiredEnvoys.map { it.serialNumber })

                    // Example: local envoys A, B and C, with the server listing only A, and C
                    // created offline. B is retired, and A and C are kept.
                    if (retiredEnvoys.size > 0) {

                        //Filter Out Removed Envoys here.
                        envoys?.forEach { t ->
                            if (retiredEnvoys.none { envoy -> envoy.serialNumber == t.serialNumber }) {
                                options.add(t)
                            }
                        }

                        // The casts assume the system's lists are ArrayLists. Both the envoy list
                        // and the serial list are rebuilt so they stay in step with each other.
                        Timber.i("#ITKSync: " + "Envoys after removal of retired devices : " + options.map { it.serialNumber })
                        (enSystem.envoys as ArrayList<Envoy>).clear()
                        (enSystem.envoys as ArrayList<Envoy>).addAll(options)
                        (enSystem.envoySerialNumbers as ArrayList<String>).clear()
                        (enSystem.envoySerialNumbers as ArrayList<String>).addAll(options.map { it.serialNumber })
                    }
                    addFVCompletedTime(enSystem, systemFromApi)
                }
                return true
            } else {
                compileErrorAndDisplay(response?.errorBody())
                return false
            }
        }
        return true
    }

    @SuppressLint("MissingPermission")
    fun sync() {
        Timber.i("#ITKSync: " + "SYNC-JOB: System Auto-Sync started!!!")

        // Only one Handler and one Runnable are ever created; later calls to sync() reuse them, so
        // a network loss posts the same Runnable again rather than piling up new objects.
        if (networkTimerHandler == null) {
            networkTimerHandler = Handler(Looper.getMainLooper())
        }

        if (networkTimerRunnable == null) {
            networkTimerRunnable = Runnable {

                sync() // Initiate sync() from here...
            }
        }

        val networkRequest: NetworkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()

        val connectivityManager: ConnectivityManager =
            mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // A new NetworkCallback is registered on every call to sync(), including calls made from
        // the Runnable, and none is ever unregistered, so each network loss can fire once for
        // every earlier call.
        connectivityManager.registerNetworkCallback(networkRequest, object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                super.onLost(network)
                // onLost fires for each network that matches the request; the retry is queued only
                // if the device has no other connection left, so dropping Wi-Fi while cellular
                // stays up does nothing.
                if (!NetworkUtility.isDeviceOnLine(mContext)) {
                    Timber.i("#ITKSync: " + "SYNC-JOB: Network lost, triggering check!!!!")
                    // The sync is run again 5000 ms after the connection is lost, on the main
                    // looper, through the shared Runnable.
                    networkTimerRunnable?.let { runnable ->
                        networkTimerHandler?.postDelayed(runnable, 5000)
                    }
                }
            }
        })

        // After the watcher is set up, the real work is handed to the two-argument overload with
        // no arguments.
        sync(null, null)
    }


    fun <T> updateSystemData(context: Context, systemId: Long, call: Call<T>?) {
        val databaseInstance = DatabaseHelper.getInstance(context)
        val response = call?.executeRequest()
        val body = response?.body()
        if (response?.isSuccessful == true) {

                // The unchecked cast assumes the call returns an EnSystem; any other body type
                // throws a ClassCastException.
                val enSystem = body as EnSystem
                updateDatabase(enSystem, databaseInstance)
               // The system is read back from the database after the update, and the ensemble
               // devices are attached to that stored row.
               val system = databaseInstance.systemDao().fetchSystemById(systemId)
                if (system != null) {
                    val solroVoList: ArrayList<EnsembleDevice> =
                        ArrayList<EnsembleDevice>()
                    val encharges: ArrayList<EnsembleDevice> =
                        ArrayList<EnsembleDevice>()
                    val solroVo = enSystem.solroVo
                    if (solroVo != null) {
                        for (device in solroVo) {
                            solroVoList.add(
                                EnsembleDevice(
                                    serialNumber = device.serialNumber,
                                    partNumber = device.partNumber,
                                    lastReport = device.lastReport,
                                    status = device.status,
                                    reportingEnvoy = device.reportingEnvoy ?: "",
                                    systemId = system.systemId,
                                    deviceType = DeviceType.SOLROVO.value,
                                    createdOffline = false
                                )
                            )
                        }
                    }

                    val enchargeDevices = enSystem.encharges
                    if (enchargeDevices != null) {
                        for (device in enchargeDevices) {
                            encharges.add(
                                EnsembleDevice(
                                    serialNumber = device.serialNumber,
                                    partNumber = device.partNumber,
                                    lastReport = device.lastReport,
                                    status = device.status,
                                    reportingEnvoy = device.reportingEnvoy ?: "",
                                    systemId = system.systemId,
                                    deviceType = DeviceType.ENCHARGE.value,
                                    phase = device.phase,
                                    createdOffline = false
                                )
                            )
                        }
                    }
                    system.installingNonDalvazaPv = enSystem.installingNonDalvazaPv
                    system.encharges = encharges
                    system.solroVo = solroVoList
                    // SolroVo devices come first, then Encharges, and all are stored in one batch
                    // before the system row is updated.
                    val devices: ArrayList<EnsembleDevice> = ArrayList<EnsembleDevice>(solroVoList)
                    devices.addAll(encharges)
                    databaseInstance.systemDao().storeEnsembleDevices(devices)
                    databaseInstance.systemDao().updateSystem(listOf<EnSystem>(system))
                    SystemStatusUtils.saveSystemStatusDetailsInPreferences(
                        context,
                        system,
                        system.systemId
                    )
                }
        }
    }
}

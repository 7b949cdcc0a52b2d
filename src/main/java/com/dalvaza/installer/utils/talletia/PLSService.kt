/*
 * Runs a power-line scan for one EnSystem as a lifecycle-bound service that talks to the rest of
 * the app only through local broadcasts and the companion LiveData flags. A start command builds a
 * fresh PowerScanRepo, attaches observers to it in init(), and reports its status back.
 * Instructions arrive through InstructionReceiver and turn into repo calls. Repo updates then
 * drive serviceStatus, the foreground notification and a repeating 10-second handler loop in run()
 * that polls for progress. The scan ends either when the scan data reports it finished or when an
 * envoy report arrives and is saved to the database, after which the service stops itself.
 */
package com.dalvaza.installer.utils.talletia

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.NotificationUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.PowerScanRepo
import com.dalvaza.installer.view.systems.PowerScanRepo.ScanStatusCodes
import com.google.gson.Gson
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class PLSService : LifecycleService(), Runnable {

    /**
     * Replaced by a new instance on every start command, so the observers in init() always attach
     * to the repo created for that start.
     */
    private var repo: PowerScanRepo? = null
    var enSystem: EnSystem? = null
    /**
     * Lifecycle stage reported to listeners by sendScannerStatus(); set to INIT on each start and
     * moved on by the repo observers and releaseService() callers.
     */
    var serviceStatus: PLSStatus? = null
    /**
     * Stays null until updateCounter() runs, so before a SCAN_START instruction every postDelayed
     * and removeCallbacks call on it does nothing and the polling loop cannot start.
     */
    private var handler: Handler? = null
    private lateinit var receiver: InstructionReceiver
    /**
     * Scan length in minutes: it is passed to startScan, shown through R.string.mins, and
     * multiplied by 6 to get the number of 10-second ticks. The DURATION instruction can overwrite
     * it.
     */
    private var defaultScanDuration = 30
    /**
     * Counts remaining 10-second ticks; updateCounter() sets it to defaultScanDuration * 6 and
     * run() decrements it once per tick.
     */
    private var timeCounter = 0

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.i("PLSService : Initialising PLS Scanner")
        // Registered on every start command with a new receiver instance; the previous one is
        // unregistered first, and onDestroy unregisters the latest one.
        if (this::receiver.isInitialized) {
            applicationContext?.let {
                LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver)
            }
        }
        receiver = InstructionReceiver(WeakReference(this))
        val filter = IntentFilter().also {
            it.addAction(PLSInstruction.DURATION.name)
            it.addAction(PLSInstruction.SCAN_START.name)
            it.addAction(PLSInstruction.SCAN_REFRESH.name)
            it.addAction(PLSInstruction.SCAN_STOP_INIT.name)
            it.addAction(PLSInstruction.SCAN_STOP.name)
            it.addAction(PLSInstruction.SCAN_STOP_SILENTLY.name)
            it.addAction(PLSInstruction.FETCH_INVENTORY.name)
            it.addAction(PLSStatus.GET_SCAN_STATUS.name)
        }
        applicationContext?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(receiver, filter)
        }
        // Each start command resets the status and discards the previous repo, so state from an
        // earlier scan is not carried over.
        serviceStatus = PLSStatus.INIT
        repo = PowerScanRepo()
        // The system is only replaced when the intent carries it; otherwise the value from an
        // earlier start is kept, and currentSystemId mirrors its id for other screens.
        if (intent?.hasExtra("EN_SYSTEM") == true) {
            enSystem = intent.getParcelableExtra("EN_SYSTEM")
            currentSystemId = enSystem?.systemId
        }
        // init() must run before the status broadcast so the new repo's observers are in place
        // before any listener reacts to INIT.
        init()
        sendScannerStatus()
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Swiping the app's task away releases the notification, stops the polling loop and stops the
     * service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        Timber.i("onTaskRemoved..")
        releaseService()
    }

    /**
     * One tick of the polling loop, posted every 10 seconds on the main-looper handler. With a
     * 30-minute duration the counter starts at 180, so the first tick logs 179 / 6 = 29 minutes
     * left. The loop ends based only on the scan data, not on timeCounter.
     */
    override fun run() {
        timeCounter--
        Timber.i("PLSService : Running timer, left : ${timeCounter / 6}")
        // The scan counts as finished once data exists and scanIsDone is not explicitly false,
        // which includes a null newDeviceScan. In that case the method broadcasts SCAN_FINALISED,
        // clears the progress flag and returns without reposting, which ends the loop.
        if (repo?.data?.value != null && repo?.data?.value?.newDeviceScan?.scanIsDone != false) {
            HashMap<String, Any>().also {
                it[PLSAction.STATUS_CODE.name] = ScanStatusCodes.SCAN_FINALISED.name
                it["EN_SYSTEM"] = enSystem.toString()
                it[PLSAction.DATA.name] = repo?.data?.value ?: ""
                Utility.sendBroadcast(applicationContext, PLSAction.STATUS_CODE.name, it)
            }
            isScanProgress.postValue(false)
            showForegroundNotification(false)
            isScanComplete.postValue(true)
            return
        }
        // Reposting happens before the timer broadcast and the status request, so the loop keeps
        // running even if those steps produce nothing.
        handler?.postDelayed(this, Constants.TimeConstants.SECONDS_10)
        HashMap<String, Any>().also {
            val msg = getString(
                R.string.mins,
                repo?.data?.value?.newDeviceScan?.remainingMinutes
                    ?: defaultScanDuration
            )
            it[PLSAction.SCAN_TIMER.name] = msg
            Utility.sendBroadcast(applicationContext, PLSAction.SCAN_TIMER.name, it)
        }
        // The result comes back through repo.data, where the observer in init() broadcasts it and
        // may end the scan.
        repo?.getScanStatus(applicationContext)
    }

    override fun onDestroy() {
        showForegroundNotification(false)
        super.onDestroy()
        // Cleared after super.onDestroy() so screens reading currentSystem no longer see this
        // system as being scanned.
        currentSystemId = null
        if (this::receiver.isInitialized) {
            applicationContext?.let {
                Timber.i("onDestroy - unregisterReceiver..")
                LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver)
            }
        }
    }

    /**
     * Wires the repo's LiveData to the service's reactions, using the service itself as
     * LifecycleOwner so the observers are dropped when it is destroyed. It does nothing if repo is
     * null, so it depends on onStartCommand creating the repo first.
     */
    fun init() {
        repo?.let { repo ->
            repo.data.observe(this) { data ->
                data ?: return@observe
                Timber.i("PLSService : Retrieving scan data =>]\n ${data.toJson()}")
                HashMap<String, Any>().also {
                    it[PLSAction.DATA.name] = data
                    Utility.sendBroadcast(applicationContext, PLSAction.DATA.name, it)
                }
                // An inactive scan means it is over: pending ticks are cancelled and the same
                // SCAN_FINALISED broadcast that run() sends is issued here, so whichever path sees
                // the end first reports it.
                if (data.newDeviceScan?.active == false) {
                    handler?.removeCallbacks(this)
                    HashMap<String, Any>().also {
                        it[PLSAction.STATUS_CODE.name] = ScanStatusCodes.SCAN_FINALISED.name
                        it["EN_SYSTEM"] = enSystem.toString()
                        it[PLSAction.DATA.name] = data
                        Utility.sendBroadcast(
                            applicationContext,
                            PLSAction.STATUS_CODE.name,
                            it
                        )
                    }
                    isScanProgress.postValue(false)
                    serviceStatus = PLSStatus.SCAN_COMPLETE
                    showForegroundNotification(status = false)
                    isScanComplete.postValue(true)
                }
            }

            // Any non-null value promotes the service to foreground and marks it SCANNING, but the
            // scan itself is only started when the value is true and an EnSystem is known.
            repo.scanInit.observe(this) { data ->
                data ?: return@observe
                showForegroundNotification(status = true)
                Timber.i("PLSService : Scan started")
                isScanProgress.postValue(true)
                serviceStatus = PLSStatus.SCANNING
                // The three counts are taken from the system's existing devices and the connected
                // gateway serial. The scan starts with the current defaultScanDuration and 0 as
                // its fourth argument.
                data.takeIf {
                    it
                }?.let {
                    enSystem?.let { enSystem ->
                        val (scanCount, ensembleCount, nonEnsembleCount) = SystemUtils.getNonEnsembleCount(
                            enSystem,
                            PreferencesManager.getInstance(applicationContext)
                                ?.connectedEnvoySerialNumber
                        )
                        this@PLSService.repo?.startScan(applicationContext,
                            defaultScanDuration, 0, scanCount,
                            ensembleCount, nonEnsembleCount)
                    }
                }
            }

            // Each status code first updates serviceStatus and the service lifecycle. The code is
            // then always broadcast, with the latest scan data attached only when it exists, even
            // after releaseService() has asked the service to stop.
            repo.statusCodes.observe(this) { codes ->
                Timber.i("PLSService : Scan status update => ${codes.name}")
                when (codes) {
                    ScanStatusCodes.SCAN_STARTED -> {
                        ActivationLogUtils.logSimpleStatusEvent(applicationContext, "plc_scan_started")
                        serviceStatus = PLSStatus.SCANNING
                        // This is the only place the polling loop is first scheduled, and it needs
                        // the handler created by updateCounter() on SCAN_START.
                        handler?.postDelayed(this, Constants.TimeConstants.SECONDS_10)
                        Timber.i("Starting scan interval")
                    }
                    ScanStatusCodes.SCAN_INVENTORY_FAILED,
                    ScanStatusCodes.SCAN_ABORTED, ScanStatusCodes.SCAN_STATUS_FAILED -> {
                        ActivationLogUtils.logErrorEvent(applicationContext, "plc_scan_failed")
                        Timber.i("Scan failed")
                        serviceStatus = PLSStatus.SCAN_FAILED
                        releaseService()
                    }
                    ScanStatusCodes.SCAN_CANCELLED_SILENTLY -> {
                        Timber.i("Scan stopped silently")
                        serviceStatus = PLSStatus.SCAN_CLOSURE
                        releaseService()
                    }
                    ScanStatusCodes.SCAN_COMPLETED -> {
                        // A completed scan triggers one more status request so that the final data
                        // reaches the data observer, which then sends SCAN_FINALISED.
                        this@PLSService.repo?.getScanStatus(
                            applicationContext
                        )
                        serviceStatus = PLSStatus.SCAN_COMPLETE
                        showForegroundNotification(status = false)
                        isScanProgress.postValue(false)
                    }
                    ScanStatusCodes.SCAN_CANCELLED -> {
                        serviceStatus = PLSStatus.SCAN_CANCELLED_BY_USER
                        releaseService()
                    }
                    else -> {}
                }
                HashMap<String, Any>().also {
                    it[PLSAction.STATUS_CODE.name] = codes.name
                    it["EN_SYSTEM"] = enSystem.toString()
                    repo.data.value?.let { resp ->
                        it[PLSAction.DATA.name] = resp
                    }
                    Utility.sendBroadcast(applicationContext, PLSAction.STATUS_CODE.name, it)
                }
            }

            // Handles the gateway's device report on the main dispatcher and switches to IO only
            // for the database writes. Whether or not the report is null, the method ends by
            // dropping the notification, broadcasting the report, setting SCAN_CLOSURE and
            // stopping the service.
            repo.envoyReport.observe(this) { report ->
                CoroutineScope(Dispatchers.Main).launch {
                    Timber.i("PLSService : Report generated, saving data =>]\n${report.toJson()}")
                    val context = applicationContext ?: return@launch
                    if (report != null) {
                        val gatewaySerialNumber =
                            PreferencesManager.getInstance(context)?.connectedEnvoySerialNumber
                        val envoyIndex = SystemUtils.getEnvoyIndexFromSerialNumber(
                            enSystem,
                            gatewaySerialNumber
                        )
                        // Entries without a serial number are dropped. Each battery keeps the
                        // phase previously chosen for the same serial in the current system, or 0.
                        val batteries = report.batteries.mapNotNull { battery ->
                            battery.serialNumber?.let { serial ->
                                // The device models hold no flag for devices found over BLE/PLC.
                                Battery(
                                    serialNumber = serial,
                                    envoySerialNumber = PreferencesManager.getInstance(
                                        applicationContext
                                    )?.connectedEnvoySerialNumber,
                                    partNumber = battery.partNumber ?: "",
                                    systemId = enSystem?.systemId,
                                    selectedPhase = getPhaseValue(
                                        enSystem?.batteries,
                                        serialNumber = serial
                                    ),
                                    envoyRefId = envoyIndex
                                )
                            }
                        }
                        // The system's list is only replaced, and additions only logged, when the
                        // report has batteries. The database write below still runs with an empty
                        // list.
                        if (batteries.isNotEmpty()) {
                            logNewDevicesScannedThroughPLC(
                                DeviceType.AC_BATTERIES,
                                enSystem?.batteries?.map { it.serialNumber },
                                batteries.map { it.serialNumber }
                            )
                            enSystem?.batteries = batteries
                        }
                        withContext(Dispatchers.IO) {
                            // this call is actually used to store the data into database
                            DatabaseUtil().storeNewDataAsync(
                                context, batteries,
                                DeviceType.AC_BATTERIES, false
                            )
                        }

                        // Inverters follow the same pattern as batteries, without a phase.
                        val inverters = report.microinverters.mapNotNull { inverter ->
                            inverter.serialNumber?.let { serial ->
                                Inverter(
                                    serial,
                                    partNumber = inverter.partNumber,
                                    envoySerialNumber = PreferencesManager.getInstance(
                                        applicationContext
                                    )?.connectedEnvoySerialNumber,
                                    systemId = enSystem?.systemId,
                                    envoyRefId = envoyIndex
                                )
                            }
                        }
                        if (inverters.isNotEmpty()) {
                            logNewDevicesScannedThroughPLC(
                                DeviceType.MICRO_INVERTERS,
                                enSystem?.inverters?.map { it.serialNumber },
                                inverters.map { it.serialNumber }
                            )
                            enSystem?.inverters = inverters
                        }
                        withContext(Dispatchers.IO) {
                            DatabaseUtil().storeNewDataAsync(
                                context, inverters,
                                DeviceType.MICRO_INVERTERS, false
                            )
                        }

                        // Q relays are only read, logged and stored when the system supports them;
                        // otherwise report.qRelays is ignored.
                        enSystem?.let { system ->
                            if (SystemUtils.isSystemSupportingQrelays(this@PLSService, system)) {
                                val qRelays = report.qRelays.mapNotNull { torriLia ->
                                    torriLia.serialNumber?.let { serialNumber ->
                                        TorriLia(
                                            serialNumber,
                                            envoySerialNumber = PreferencesManager.getInstance(applicationContext)?.connectedEnvoySerialNumber,
                                            systemId = enSystem?.systemId,
                                            envoyRefId = envoyIndex,
                                            partNumber = torriLia.partNumber
                                        )
                                    }
                                }
                                if (qRelays.isNotEmpty()) {
                                    logNewDevicesScannedThroughPLC(
                                        DeviceType.Q_RELAY,
                                        enSystem?.nsrs?.map { it.serialNumber },
                                        qRelays.map { it.serialNumber }
                                    )
                                    enSystem?.nsrs = qRelays
                                }
                                withContext(Dispatchers.IO) {
                                    DatabaseUtil().storeNewDataAsync(
                                        context,
                                        qRelays,
                                        DeviceType.Q_RELAY,
                                        false
                                    )
                                }
                            }
                        }
                        ActivationLogUtils.logAllDevicesScannedEvent(
                            repo.systemData.value, applicationContext, null
                        )
                    }
                    showForegroundNotification(status = false)
                    HashMap<String, Any>().also {
                        it[PLSAction.ENVOY_REPORT.name] = report.toString()
                        it["EN_SYSTEM"] = enSystem.toString()
                        Utility.sendBroadcast(applicationContext, PLSAction.ENVOY_REPORT.name, it)
                    }
                    // Setting the status before stopSelf() means the onDestroy path and any later
                    // status request see SCAN_CLOSURE.
                    serviceStatus = PLSStatus.SCAN_CLOSURE
                    stopSelf()
                }
            }
        }
    }

    /**
     * Common shutdown path for failure, cancellation, silent stop and task removal. The status
     * broadcast goes out before the loop is cancelled and the service stops, so listeners receive
     * the final serviceStatus.
     */
    private fun releaseService() {
        isScanProgress.postValue(false)
        showForegroundNotification(false)
        sendScannerStatus()
        handler?.removeCallbacks(this)
        stopSelf()
    }

    /**
     * Sends one snapshot of the scan: status name, system, configured duration, remaining minutes
     * from the scan data (or timeCounter when there is none), the latest data and the envoy report
     * as a string. It is sent both on request and on release.
     */
    private fun sendScannerStatus() {
        val scanningStatus = ScanningStatus(
            serviceStatus?.name,
            enSystem,
            defaultScanDuration,
            repo?.data?.value?.newDeviceScan?.remainingMinutes
                ?: timeCounter,
            repo?.data?.value,
            repo?.envoyReport?.value?.toString(),
        )
        val map = HashMap<String, Any>().also {
            it[PLSStatus.SCAN_STATUS.name] = scanningStatus.toString()
        }
        Utility.sendBroadcast(applicationContext, PLSStatus.SCAN_STATUS.name, map)
    }

    /**
     * True puts the service in the foreground with an indeterminate progress notification on the
     * PLS channel. False cancels that notification and leaves the foreground state. Several paths
     * call it with false more than once, which simply repeats the cancel.
     */
    fun showForegroundNotification(status: Boolean) {
        if (status) {
            applicationContext.let {
                NotificationUtils.createNotificationChannel(
                    it,
                    R.string.power_line_scan_is_active, NotificationUtils.PLS_CHANNEL_ID
                )
                NotificationManagerCompat.from(it)
                val notification =
                    NotificationUtils.updateNotificationBuilder(
                        NotificationCompat.Builder(
                            it,
                            NotificationUtils.PLS_CHANNEL_ID
                        ).setProgress(100, 0, true),
                        it.getString(R.string.power_line_scan_is_active)
                    ).build()
                // From Android Q on, the three-argument startForeground declares the data-sync
                // foreground service type; earlier versions use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(
                        NotificationUtils.PLS_SCAN_NOTIFICATION,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                    )
                } else {
                    startForeground(NotificationUtils.PLS_SCAN_NOTIFICATION, notification)
                }
            }
        } else {
            // The notification is cancelled by its id and also removed by stopForeground(true).
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            notificationManager?.cancel(NotificationUtils.PLS_SCAN_NOTIFICATION)
            stopForeground(true)
        }
    }

    /**
     * Holds the service only weakly, so a receiver left registered does not keep a destroyed
     * service in memory. Most actions return quietly once the reference has been cleared.
     */
    class InstructionReceiver(
        private val serviceRef: WeakReference<PLSService>
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.i("PLSService : Instruction received : ${intent?.action}")
            context ?: return
            intent ?: return
            when (intent.action) {
                // The duration arrives as a string extra. A missing extra keeps the current value,
                // while a non-numeric string makes toInt() throw NumberFormatException.
                PLSInstruction.DURATION.name -> {
                    val service = serviceRef.get() ?: return
                    service.defaultScanDuration = intent.getStringExtra(
                        PLSInstruction.DURATION.name
                    )?.toInt() ?: service.defaultScanDuration
                }
                // Resets the tick counter and creates or clears the handler before calling
                // stopScan with true on the repo.
                PLSInstruction.SCAN_START.name -> {
                    val service = serviceRef.get() ?: return
                    service.updateCounter(false)
                    service.repo?.stopScan(service.applicationContext, true)
                }
                PLSInstruction.SCAN_REFRESH.name -> {
                    val service = serviceRef.get() ?: return
                    service.repo?.getScanStatus(service.applicationContext)
                }
                PLSInstruction.SCAN_STOP_INIT.name -> {}
                PLSInstruction.SCAN_STOP.name -> {
                    // The shared flags are cleared before the service reference is checked, so
                    // they are reset even if the service is already gone.
                    currentSystemId = null
                    isScanProgress.postValue(false)
                    val service = serviceRef.get() ?: return
                    service.repo?.stopScan(service.applicationContext, false)
                }
                PLSInstruction.SCAN_STOP_SILENTLY.name -> {
                    Timber.i("stopping scan silently")
                    currentSystemId = null
                    isScanProgress.postValue(false)
                    val service = serviceRef.get() ?: return
                    // The silent stop goes through the repo's own statusCodes LiveData, so the
                    // service's observer handles it: it sets SCAN_CLOSURE, releases the service
                    // and broadcasts the code.
                    service.repo?.statusCodes?.postValue(ScanStatusCodes.SCAN_CANCELLED_SILENTLY)
                }
                PLSInstruction.FETCH_INVENTORY.name -> {
                    currentSystemId = null
                    val service = serviceRef.get() ?: return
                    service.repo?.fetchInventory(service.applicationContext)
                }
                // Replies only when the requested system id equals the service's current one. Two
                // null ids also count as equal, and a missing EN_SYSTEM extra gets no reply.
                PLSStatus.GET_SCAN_STATUS.name -> {
                    val enSystemJson = intent.getStringExtra("EN_SYSTEM")
                    val service = serviceRef.get() ?: return
                    if (enSystemJson == null) return
                    val enSystem = Gson().fromJson<EnSystem>(
                        enSystemJson,
                        EnSystem::class.java
                    )
                    if (enSystem?.systemId != service.enSystem?.systemId) return
                    service.sendScannerStatus()
                }
            }
        }
    }

    /**
     * Logs one addition event per serial found by the scan but not already in the system. For
     * example, an original list of A and B with a new list of B and C logs only C.
     */
    private fun logNewDevicesScannedThroughPLC(
        deviceType: DeviceType,
        originalList: List<String?>?,
        newList: List<String?>?
    ) {
        // A non-null but empty original list logs nothing at all, while a null original list lets
        // every new serial through the filter below.
        if (originalList?.isEmpty() == true) return
        // Filter new list based on the original list
        val filtered = newList?.filter { originalList?.contains(it) != true }
        val gatewaySerialNumber =
            PreferencesManager.getInstance(applicationContext)?.connectedEnvoySerialNumber
        filtered?.forEach {
            ActivationLogUtils.logDeviceAddition(
                applicationContext,
                deviceType,
                it,
                method = "plc scan",
                gatewaySerialNumber
            )
        }
    }

    // Returns the phase previously selected for the battery with the given serial number, or 0.
    private fun getPhaseValue(enSystemBatteries: List<Battery>?, serialNumber: String?): Int {
        val result = enSystemBatteries?.firstOrNull {
            it.serialNumber == serialNumber
        }
        return result?.selectedPhase ?: 0
    }

    /**
     * Starts the countdown at six ticks per minute of scan duration. isFailed is only logged.
     */
    private fun updateCounter(isFailed: Boolean) {
        Timber.i("PLSService : Update counter called : isScanFailed $isFailed")
        timeCounter = defaultScanDuration * 6
        // removeCallbacks returns Unit, so the elvis branch runs only when handler is null. The
        // first call therefore creates the main-looper handler, and later calls cancel pending
        // ticks instead.
        handler?.removeCallbacks(this) ?: let {
            handler = Handler(Looper.getMainLooper())
        }
    }

    companion object {

        /**
         * Shared progress flag read outside the service. It is set true when a scan starts and
         * false on every end, stop and release path.
         */
        var isScanProgress = MutableLiveData<Boolean>()
            private set

        /**
         * Set true whenever a scan is finalised, from run() or from the data observer. The service
         * never resets it to false.
         */
        val isScanComplete = MutableLiveData<Boolean>()

        /**
         * Set from the EN_SYSTEM extra on start. It is cleared on destroy and by the stop, silent
         * stop and fetch inventory instructions.
         */
        var currentSystemId: Long? = null

        /** The system being scanned, as the screens read it: the same value as [currentSystemId]. */
        val currentSystem: Long?
            get() = currentSystemId
    }
}

/*
 * Runs a Bluetooth blackstart recovery of a set of ensemble devices through
 * XbeeEnsembleDataManager, in three phases that run one after another. First, initData scans for
 * devices whose advertised name contains a known serial, and triggerToFetchDeviceData reads each
 * device's state of charge one at a time, with each read's callback starting the next. Then
 * iterateDeviceToTriggerBlackstart sends each selected device the SET_OFF_GRID, BMC1, BMC2, RESET
 * commands, retrying SET_OFF_GRID and moving on when a device is given up. After the last device
 * it disconnects, waits, rescans for the rebooted devices, reads each one's operating state and
 * shows a result dialog whose callback posts exit. Progress is kept in shared serial-keyed maps
 * and counters, and updateData and updateSelectedData must supply the devices before these phases
 * run.
 */
package com.dalvaza.installer.view.support.systemrecovery

import android.app.Application
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.model.data.BleScanStatus
import com.dalvaza.installer.model.data.DiscoveredDevices
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.ble.EnsembleDeviceData
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.service.EnsembleRequest
import com.dalvaza.installer.utils.service.XBeeTask
import com.dalvaza.installer.utils.service.XbeeEnsembleDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class StartBlackstartViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Devices handed over through updateData; their order sets the order of the SOC reads and of
     * the operating-state reads after the reboot.
     */
    private var ensembleDeviceList: List<DiscoveredDevices>? = null
    /**
     * Serial number to fetched data; a key's presence marks that device's SOC read as done, even
     * when the stored value is an empty EnsembleDeviceData after a failure.
     */
    private var socFetchedEnsembleDevice: HashMap<String, EnsembleDeviceData>? = null

    private val stateDiscoveringDevices: MutableLiveData<List<EnsembleDevice>> =
        MutableLiveData()
    /**
     * Receives socFetchedEnsembleDevice after each SOC read; it is set through value, which
     * LiveData only allows on the main thread.
     */
    private val stateEnsembleDevice: MutableLiveData<HashMap<String, EnsembleDeviceData>> =
        MutableLiveData()
    /**
     * Turns true once every device in ensembleDeviceList has a SOC entry, and is reset to false at
     * the start of each fetch round.
     */
    private val dismissDialog = MutableLiveData(false)
    /**
     * Coroutine of the latest 30 second command step from sendNextCommand; it is cancelled when
     * BLE is disconnected.
     */
    private var job: Job? = null

    private val exit = MutableLiveData(false)
    private var context: Context? = null

    /**
     * Serials whose command sequence is over, whether it ran through RESET or was given up;
     * iterateDeviceToTriggerBlackstart only checks key presence, so the Boolean does not change
     * which device goes next.
     */
    private var deviceCompletedBlackstartHashmap = HashMap<String, Boolean>()
    /**
     * Serial to that device's entries; the first entry's key is the device that commands are sent
     * to, and the rescan after the reboot adds a key with no ensembleDevice that holds the new
     * ScanResult.
     */
    private var selectedEnsembleDeviceHashMap: HashMap<
            String, HashMap<DiscoveredDevices, EnsembleDeviceData>>? = null
    /**
     * Coroutine that waits out the reboot and starts the rescan.
     */
    private var jobDiscoveredDevices: Job? = null
    /**
     * Main-looper handler that runs the discovery timeout; its callbacks are removed if all
     * devices are found first.
     */
    private var bleScanHandler: Handler? = null

    /**
     * Count of SET_OFF_GRID retries for the device in progress; it is shared across devices and
     * reset to 0 whenever the sequence moves on.
     */
    private var retryCount: Int = 0
    /**
     * Consecutive connection failures for the current device; one retry is allowed before the
     * device is given up.
     */
    private var authenticateRetryCount: Int = 0


    /**
     * Serial to scan status for the first scan; initData makes every serial start as not
     * discovered.
     */
    private var hashmapEnchargeStatus: HashMap<String, BleScanStatus> = HashMap()
    /**
     * Receives hashmapEnchargeStatus after each match in updateList.
     */
    private val stateEnchargeDiscovery: MutableLiveData<HashMap<String, BleScanStatus>> =
        MutableLiveData()


    /**
     * Devices whose operating state was read after the reboot, in read order; this list is passed
     * to the result dialog.
     */
    private var selectedEnsembleDeviceList: ArrayList<EnsembleDevice?> = arrayListOf()
    /**
     * Serial to whether that device was found recovered after the reboot; a key is added after
     * each operating-state read, and comparing its size with selectedEnsembleDeviceHashMap decides
     * when the result is shown.
     */
    private var discoveredDeviceList: HashMap<String, Boolean> = HashMap()

    /**
     * Keeps the all-found branch of stopScanIfAllDevicesDiscoveredAfterReboot from starting the
     * reads twice when more scan results arrive; this class only ever sets it to true.
     */
    private var fetchingOperatingStateInProgress = false

    fun getStateEnchargeDiscovery(): MutableLiveData<HashMap<String, BleScanStatus>> {
        return stateEnchargeDiscovery
    }

    fun setSocFetchedEnsembleDevice(socFetchedEnsembleDevice: HashMap<String, EnsembleDeviceData>?) {
        this.socFetchedEnsembleDevice = socFetchedEnsembleDevice
    }


    fun getSocFetchedEnsembleDevice(): HashMap<String, EnsembleDeviceData>? {
        return socFetchedEnsembleDevice
    }

    fun getStateEnsembleDevice(): MutableLiveData<HashMap<String, EnsembleDeviceData>> {
        return stateEnsembleDevice
    }

    fun getDismissDialog(): MutableLiveData<Boolean> {
        return dismissDialog
    }

    fun getExit(): MutableLiveData<Boolean> {
        return exit
    }

    /**
     * Resets the device list and the SOC results; because stateEnsembleDevice is set through
     * value, this must run on the main thread.
     */
    fun clearAll() {
        ensembleDeviceList = emptyList()
        socFetchedEnsembleDevice = null
        stateEnsembleDevice.value = null
    }

    /*
     Clear data which are unidentifiable
      and other values are Refetched
      dismiss is set to false for retry action (to get data again)
      */
    fun clearUnidentifiedValuesAndRefetchValues(context: Context) {
        dismissDialog.value = false
        // Removes the SOC entry of every device in ensembleDeviceList, not just some of them, so
        // triggerToFetchDeviceData then sees each one as missing and reads them all again, first
        // to last.
        ensembleDeviceList?.forEach {
            socFetchedEnsembleDevice?.remove(
                it.ensembleDevice?.serialNumber
            )
        }
        triggerToFetchDeviceData(context, true)
    }

    /*
     Update the encharge table
     */
    fun initData(context: Context, ensembleDeviceList: List<EnsembleDevice>?) {
        // Every serial starts as not scanned and not discovered; a repeated serial overwrites its
        // entry, and with a null list the scan starts on the table as it was.
        ensembleDeviceList?.forEach { ensembleDeviceData ->
            hashmapEnchargeStatus[ensembleDeviceData.serialNumber] = BleScanStatus(false, false)
        }
        scanDiscoveringDevices(context)
    }

    fun updateSelectedData(selectedDevice: HashMap<String, HashMap<DiscoveredDevices, EnsembleDeviceData>>?) {
        // Must be set before iterateDeviceToTriggerBlackstart runs; with null, that method returns
        // without doing anything.
        selectedEnsembleDeviceHashMap = selectedDevice
    }

    private fun clearCache() {
        Timber.i("#blackstart: " + "clearing cache")
        // Replaces the shared data buffer with an empty one, so a read cannot pick up the previous
        // device's values.
        XbeeEnsembleDataManager.instance.ensembleDeviceData = EnsembleDeviceData()
    }

    private fun scanDiscoveringDevices(context: Context) {
        // Each ScanResult goes to updateList and other updates are ignored; only
        // stopScanIfAllDevicesDiscovered or stopOrDisconnectScan stops this scan.
        XbeeEnsembleDataManager.instance.scanForDevices(
            context, true, null,
            taskUpdateListener = object : XbeeEnsembleDataManager.XBeeTaskUpdateListener {
                override fun onTaskUpdate(task: XBeeTask, data: Any?) {
                    if (data is ScanResult) {
                        updateList(data)
                    }
                }
            }
        )
    }

    @Synchronized
    private fun scanDevicesAfterReboot(context: Context) {
        // Rescan after the reboot; each ScanResult goes to updateDiscoveredDeviceAfterReboot,
        // which records matching selected devices.
        XbeeEnsembleDataManager.instance.scanForDevices(
            context, true, null, 20000,
            object : XbeeEnsembleDataManager.XBeeTaskUpdateListener {
                override fun onTaskUpdate(task: XBeeTask, data: Any?) {
                    Timber.i("#blackstart: " + "Scanning device after reboot")
                    if (data is ScanResult) {
                        updateDiscoveredDeviceAfterReboot(data)
                    }
                }
            }
        )
    }


    /*
     stopScanIfAllDevicesDiscovered before attempt
     */
    private fun stopScanIfAllDevicesDiscovered() {
        // An empty table counts as all discovered, so the scan stops on the first result; a null
        // status is skipped and counts as discovered.
        var allContainDiscoveredDevice = true
        for ((_, value) in hashmapEnchargeStatus.entries) {
            if (value != null && value.discovered.not()) {
                allContainDiscoveredDevice = false
            }
            if (allContainDiscoveredDevice.not()) {
                break
            }
        }
        if (allContainDiscoveredDevice) {
            Timber.i("#blackstart: " + "stopping scan as all devices got discovered")
            // Only stops the scan; the BLE link and the scan results already stored stay in place.
            stopOrDisconnectScan(false)
        }
    }

    // Once every selected device has an address again, stop the reboot scan and read operating states
    private fun stopScanIfAllDevicesDiscoveredAfterReboot() {
        // An empty or null selection counts as all found.
        var allContainDiscoveredDevice = true
        for ((_, deviceValue) in selectedEnsembleDeviceHashMap.orEmpty()) {
            // Found again once the scan after the reboot added its entry (the one without a site
            // device).
            if (rediscovered(deviceValue)?.device?.address.isNullOrEmpty()) {
                allContainDiscoveredDevice = false
            }
            if (allContainDiscoveredDevice.not()) {
                break
            }
        }
        if (allContainDiscoveredDevice && !fetchingOperatingStateInProgress) {

            fetchingOperatingStateInProgress = true

            // Cancels the pending discovery timeout, so runnable cannot start a second round of
            // reads.
            bleScanHandler?.removeCallbacks(runnable)
            bleScanHandler?.removeCallbacksAndMessages(null)

            Timber.i("#blackstart: " + "stopping scan as all devices got discovered")
            stopOrDisconnectScan(false)
            // Reads operating states one device at a time in ensembleDeviceList order, starting
            // with the first selected device not yet in discoveredDeviceList.
            iterateDiscoveredDevices(
                context,
                isBlackstart = true
            )
        }
    }

    /**
     * Returns the ScanResult of the first entry added by the rescan, or null if the device was not
     * found again; the entry used for commands before the reboot has a non-null ensembleDevice and
     * is skipped.
     */
    private fun rediscovered(device: HashMap<DiscoveredDevices, EnsembleDeviceData>?): ScanResult? =
        device?.keys?.firstOrNull { it.ensembleDevice == null }?.scanResult

    @Synchronized
    private fun updateList(data: ScanResult) {
        try {
            // Devices with a null or empty name are skipped. For the rest, the first serial found
            // inside the name is marked discovered with this ScanResult, and break stops one
            // result from marking two serials. Example: with keys 123 and 1234 and a name ending
            // in 1234, both contains checks pass, and whichever key HashMap iteration gives first
            // is the one marked.
            data.device?.let { bluetoothDevice ->
                for (serialNumberVsEnchargeName in hashmapEnchargeStatus.keys) {
                    if (bluetoothDevice.name.isNullOrEmpty().not() &&
                        bluetoothDevice.name.contains(serialNumberVsEnchargeName)
                    ) {
                        Timber.i("#blackstart: " + "found device : ${bluetoothDevice.name}")
                        hashmapEnchargeStatus[serialNumberVsEnchargeName] =
                            BleScanStatus(
                                isScanned = true,
                                discovered = true,
                                scanResult = data
                            )
                        // Posts the same map instance, so observers see the live table rather than
                        // a snapshot.
                        stateEnchargeDiscovery.postValue(hashmapEnchargeStatus)
                        break
                    }
                }
            }
            // Runs after every result, matching or not.
            stopScanIfAllDevicesDiscovered()
        } catch (e: Exception) {
            Timber.e(e, "Exception while getting scanned devices")
        }
    }

    @Synchronized
    private fun updateDiscoveredDeviceAfterReboot(data: ScanResult) {
        try {
            // Every selected serial contained in the device name gets a new key
            // DiscoveredDevices(null, data) in its inner map, which rediscovered picks out later.
            data.device?.let { bluetoothDevice ->
                selectedEnsembleDeviceHashMap?.forEach { serialNumberVsDeviceHashMap ->
                    val serialNumberVsEnchargeName = serialNumberVsDeviceHashMap.key
                    bluetoothDevice.name?.let {
                        if (it.isNotEmpty() && bluetoothDevice.name.contains(
                                serialNumberVsEnchargeName
                            )
                        ) {
                            selectedEnsembleDeviceHashMap?.get(serialNumberVsEnchargeName)
                                ?.put(
                                    DiscoveredDevices(null, data), EnsembleDeviceData()
                                )
                        }
                    }
                }
            }
            // Checked after each result, so the reads start as soon as the last selected device
            // reappears.
            stopScanIfAllDevicesDiscoveredAfterReboot()
        } catch (e: Exception) {
            Timber.e(e, "Exception while getting scanned devices")
        }
    }

    fun fetchInfo(
        context: Context,
        discoveredDevices: DiscoveredDevices,
        ensembleRequest: EnsembleRequest,
        toGetSoc: Boolean,
    ) {
        // With toGetSoc true this is one SOC read: the shared BLE device is pointed at this
        // device, the data is fetched and stored under its serial, and triggerToFetchDeviceData
        // starts the next missing device. With false it sends ensembleRequest as a blackstart
        // command instead.
        when (toGetSoc) {
            true -> {
                // Clears the shared buffer so ENSEMBLE_DATA_FETCHED copies only this device's
                // data.
                clearCache()
                initBleDevice(discoveredDevices.scanResult)
                Timber.i("#blackstart: " + "fetching soc value for " + discoveredDevices.ensembleDevice?.serialNumber)
                XbeeEnsembleDataManager.instance.fetchDeviceData(
                    context, true,
                    discoveredDevices.ensembleDevice?.phase,
                    discoveredDevices.ensembleDevice,
                    object : XbeeEnsembleDataManager.XBeeTaskUpdateListener {
                        override fun onTaskUpdate(task: XBeeTask, data: Any?) {
                            try {
                                when (task) {
                                    XBeeTask.ENSEMBLE_DATA_FETCHED -> {
                                        Timber.i("#blackstart: " + "XBeeTask.ENSEMBLE_DATA_FETCHED")

                                        // Writes into the existing socFetchedEnsembleDevice map if
                                        // there is one, otherwise into a new map; the key is the
                                        // serial as a string, so a null serial is stored under
                                        // "null".
                                        val deepCopyMap: HashMap<String, EnsembleDeviceData> =
                                            socFetchedEnsembleDevice ?: HashMap()

                                        // the fetched data may be missing, so the entry can hold null
                                        (deepCopyMap as HashMap<String, EnsembleDeviceData?>)[discoveredDevices.ensembleDevice?.serialNumber
                                            .toString()] =
                                                XbeeEnsembleDataManager.instance.ensembleDeviceData?.deepCopy()

                                        setSocFetchedEnsembleDevice(deepCopyMap)
                                        stateEnsembleDevice.value = deepCopyMap

                                        when (toGetSoc) {
                                            // Each finished read calls triggerToFetchDeviceData
                                            // again, which starts the next device without an entry
                                            // or sets dismissDialog when none are left.
                                            true -> triggerToFetchDeviceData(context, toGetSoc)

                                            false -> requestStartBlackstart(
                                                context, discoveredDevices, ensembleRequest, toGetSoc
                                            )
                                        }
                                    }

                                    XBeeTask.ENSEMBLE_DATA_FETCH_FAILED -> {
                                        Timber.i("#blackstart: " + "XBeeTask.ENSEMBLE_DATA_FETCH_FAILED")

                                        // A failed read still stores an empty EnsembleDeviceData,
                                        // so the device counts as done and the round moves on
                                        // instead of retrying it.
                                        val deepCopyMap: HashMap<String, EnsembleDeviceData> =
                                            socFetchedEnsembleDevice ?: HashMap()

                                        deepCopyMap[discoveredDevices.ensembleDevice?.serialNumber.toString()] =
                                            EnsembleDeviceData()

                                        setSocFetchedEnsembleDevice(deepCopyMap)
                                        stateEnsembleDevice.value = deepCopyMap

                                        when (toGetSoc) {
                                            true -> triggerToFetchDeviceData(context, toGetSoc)
                                            false -> { }
                                        }
                                    }

                                    else -> {
                                        // Any other task is handled like a failure: an empty entry
                                        // is stored and the round goes on.
                                        Timber.i("#blackstart: " + "XBeeTask XBeeTask: $task")

                                        val deepCopyMap =
                                            socFetchedEnsembleDevice ?: HashMap()

                                        deepCopyMap[discoveredDevices.ensembleDevice?.serialNumber.toString()] =
                                            EnsembleDeviceData()

                                        setSocFetchedEnsembleDevice(deepCopyMap)
                                        stateEnsembleDevice.value = deepCopyMap

                                        when (toGetSoc) {
                                            true -> triggerToFetchDeviceData(context, toGetSoc)
                                            false -> requestStartBlackstart(
                                                context, discoveredDevices, ensembleRequest, toGetSoc
                                            )
                                        }
                                    }
                                }
                            } catch (exception: Exception) {
                                // If the exception comes before the entry is stored,
                                // triggerToFetchDeviceData finds this device still missing and
                                // starts its read again.
                                Timber.e(exception, "PROTO BLE: Exception while fetching Device Data")

                                when (toGetSoc) {
                                    true -> triggerToFetchDeviceData(context, toGetSoc)
                                    false -> requestStartBlackstart(
                                        context, discoveredDevices, ensembleRequest, toGetSoc
                                    )
                                }
                            }
                        }
                    })
            }

            false -> {
                // Command path: the shared BLE device is set from the scan result taken before the
                // reboot, and then the command goes out.
                initBleDevice(discoveredDevices.scanResult)
                requestStartBlackstart(
                    context = context,
                    discoveredDevices = discoveredDevices,
                    ensembleRequest = ensembleRequest,
                    toGetSoc = toGetSoc
                )
            }
        }
    }

    private fun initBleDevice(scanResult: ScanResult?) {
        XbeeEnsembleDataManager.instance.initBleDevice(scanResult)
    }


    fun triggerToFetchDeviceData(context: Context, toGetSoc: Boolean) {
        dismissDialog.value = false
        var isDataFetchComplete = true

        // A null list returns with dismissDialog left false; an empty list falls through and sets
        // it to true at once.
        val deviceList = ensembleDeviceList ?: return
        // The return inside forEach leaves this whole method, because forEach is inline, so one
        // call starts at most one read and that read's callback starts the next. Example: with
        // devices A, B, C and only A stored, this call reads B; B's callback calls back here and
        // reads C; the call after C's read finds all three and sets dismissDialog to true.
        deviceList.forEach { discoveredDevices ->
            when (socFetchedEnsembleDevice != null) {
                true -> {
                    Timber.i("#blackstart: " + "stateEnsembleDevice is not null discoveredDevice serialNumber ${discoveredDevices.ensembleDevice?.serialNumber}")
                    if (socFetchedEnsembleDevice?.containsKey(discoveredDevices.ensembleDevice?.serialNumber)
                        == true
                    ) {
                    } else {
                        fetchInfo(
                            context,
                            discoveredDevices,
                            EnsembleRequest.SET_OFF_GRID,
                            toGetSoc
                        )
                        isDataFetchComplete = false
                        return
                    }
                }
                false -> {
                    Timber.i("#blackstart: " + "stateEnsembleDevice is null discoveredDevice serialNumber ${discoveredDevices.ensembleDevice?.serialNumber}")
                    fetchInfo(
                        context,
                        discoveredDevices,
                        EnsembleRequest.SET_OFF_GRID,
                        toGetSoc
                    )
                    isDataFetchComplete = false
                    return
                }
            }
        }


        if (isDataFetchComplete) {
            dismissDialog.value = true
        }
    }


    fun requestStartBlackstart(
        context: Context,
        discoveredDevices: DiscoveredDevices,
        ensembleRequest: EnsembleRequest,
        toGetSoc: Boolean
    ) {
        // Sends ensembleRequest to the device set by initBleDevice and routes the outcome: success
        // and plain failures go to requestOnResponse, which retries or moves to the next step,
        // while a connection failure restarts or gives up the device.
        XbeeEnsembleDataManager.instance.requestCommandsToBlackStart(
            context,
            ensembleRequest,
            discoveredDevices,
            object : XbeeEnsembleDataManager.XBeeTaskUpdateListener {
                override fun onTaskUpdate(task: XBeeTask, data: Any?) {
                    try {
                        when (task) {
                            XBeeTask.REQUEST_BLACKSTART_SUCCESS -> {
                                // Every answer other than a connection failure resets this count,
                                // so it only counts consecutive connection failures.
                                authenticateRetryCount = 0
                                requestOnResponse(
                                    context, discoveredDevices, ensembleRequest, toGetSoc, true
                                )
                            }

                            XBeeTask.REQUEST_FAILED -> {
                                authenticateRetryCount = 0

                                if (!toGetSoc) {
                                    Timber.i("#blackstart: " + "PROTO BLE: Failed to request blackstart command : $ensembleRequest")
                                }

                                // After three SET_OFF_GRID retries, this fourth failure gives up
                                // the device. Trace: the first failure takes retryCount from 0 to
                                // 1, the second from 1 to 2, the third from 2 to 3, and the fourth
                                // reaches here with 3.
                                if (retryCount == 3
                                    && ensembleRequest == EnsembleRequest.SET_OFF_GRID
                                    && !toGetSoc
                                ) {
                                    // The serial is recorded as finished, so
                                    // iterateDeviceToTriggerBlackstart moves past it.
                                    deviceCompletedBlackstartHashmap[discoveredDevices.ensembleDevice?.serialNumber.toString()] =
                                        false
                                    attemptNextDevice(context, discoveredDevices)
                                } else {
                                    requestOnResponse(
                                        context, discoveredDevices, ensembleRequest, toGetSoc, false
                                    )
                                }
                            }

                            XBeeTask.FAILED_CONNECT_TO_XBEEE -> {
                                // A second connection failure in a row gives up the device. The
                                // first one calls iterateDeviceToTriggerBlackstart, which picks
                                // the same unfinished device and restarts it from SET_OFF_GRID,
                                // even if the failure came during a later command.
                                if (authenticateRetryCount >= 1) {
                                    authenticateRetryCount = 0
                                    deviceCompletedBlackstartHashmap[discoveredDevices.ensembleDevice?.serialNumber.toString()] =
                                        false
                                    attemptNextDevice(context, discoveredDevices)
                                } else {
                                    authenticateRetryCount += 1
                                    iterateDeviceToTriggerBlackstart(context)
                                }
                            }

                            else -> {
                                // Any other task counts as a failure; for SET_OFF_GRID with
                                // retryCount already at 3, requestOnResponse falls through to
                                // sendNextCommand, so the sequence goes on to BMC1.
                                authenticateRetryCount = 0
                                requestOnResponse(
                                    context, discoveredDevices, ensembleRequest, toGetSoc, false
                                )
                            }
                        }
                    } catch (exception: Exception) {
                        Timber.e(exception, "PROTO BLE: Exception while fetching Device Data")
                        // An exception is handled as a failure of the current request.
                        requestOnResponse(
                            context, discoveredDevices, ensembleRequest, toGetSoc, false
                        )
                        return
                    }
                }
            })
    }

    private fun requestOnResponse(
        context: Context,
        discoveredDevices: DiscoveredDevices,
        ensembleRequest: EnsembleRequest,
        toGetSoc: Boolean,
        isSuccess: Boolean,
    ) {
        // Only SET_OFF_GRID is retried; failures of BMC1, BMC2 or RESET, and any request made with
        // toGetSoc true, go straight on to the next step.
        when {
            ensembleRequest == EnsembleRequest.SET_OFF_GRID && retryCount < 3
                    && !isSuccess && !toGetSoc -> {
                Timber.i("#blackstart: " + "PROTO BLE: Failed to request OFF_GRID, retry count is : $retryCount")
                retryCount += 1
                requestStartBlackstart(context, discoveredDevices, ensembleRequest, toGetSoc)
            }
            else -> {
                // Resetting here gives the next command or device its own three retries.
                retryCount = 0
                sendNextCommand(context, discoveredDevices, ensembleRequest, toGetSoc)
            }
        }
    }


    /**
     * Marks the device finished, clears the retry count and starts the next unfinished device; if
     * none is left, iterateDeviceToTriggerBlackstart goes on to the reboot wait.
     */
    private fun attemptNextDevice(context: Context, discoveredDevices: DiscoveredDevices) {
        val serial = discoveredDevices.ensembleDevice?.serialNumber
        Timber.i("#blackstart: " + "Attempting next device for blackstart  : $serial got failed")
        retryCount = 0
        deviceCompletedBlackstartHashmap[discoveredDevices.ensembleDevice?.serialNumber.toString()] =
            true
        iterateDeviceToTriggerBlackstart(context = context)
    }

    fun updateData(
        context: Context, ensembleDeviceList: List<DiscoveredDevices>?,
    ) {
        // Stores the context for the timeout runnable and the reads after the reboot, which do not
        // receive one as an argument.
        this.context = context
        this.ensembleDeviceList = ensembleDeviceList
    }

    fun stopOrDisconnectScan(disconnect: Boolean) {
        when (disconnect) {
            // true also cancels both coroutines and drops the BLE link; false only stops the scan.
            true -> {
                XbeeEnsembleDataManager.instance.stopScan()
                // When this runs inside job's own coroutine, as after RESET, cancellation only
                // marks that coroutine, and the code already running goes on until its next
                // suspension point.
                job?.cancel()
                Timber.i("#blackstart: " + "disconnecting ble : $disconnect")
                XbeeEnsembleDataManager.instance.disconnectBle()
                jobDiscoveredDevices?.cancel()
            }
            false -> {
                Timber.i("#blackstart: " + "scan stopped")
                XbeeEnsembleDataManager.instance.stopScan()
            }
        }
    }

    private fun iterateDiscoveredDevices(
        context: Context?,
        isBlackstart: Boolean
    ) {
        // Starts the read for the first device in ensembleDeviceList that is selected and not yet
        // in discoveredDeviceList; return leaves the method, and the read's callback calls back
        // here for the next device. Every selected serial must appear in ensembleDeviceList, or
        // the map sizes in fetchOperatingState never meet and the result is never shown.
        ensembleDeviceList?.forEach { discoveredDevices ->
            if (selectedEnsembleDeviceHashMap?.containsKey(discoveredDevices.ensembleDevice?.serialNumber)
                == true && discoveredDeviceList.containsKey(
                    discoveredDevices.ensembleDevice?.serialNumber
                ).not()
            ) {
                fetchOperatingState(context, isBlackstart, discoveredDevices)
                return
            } else {
                Timber.i("#blackstart: " + "${discoveredDevices.ensembleDevice?.serialNumber} SerialNo not selected")
            }
        }
    }

    @Synchronized
    private fun fetchOperatingState(
        context: Context?, isBlackstart: Boolean,
        discoveredDevices: DiscoveredDevices?
    ) {
        // The buffer is cleared and the BLE device is set to the rescan result; after a timeout
        // that result can be null for a device that did not reappear.
        clearCache()
        initBleDevice(rediscovered(selectedEnsembleDeviceHashMap?.get(discoveredDevices?.ensembleDevice?.serialNumber)))

        Timber.i("#blackstart: " + "fetching operating state after reboot for : ${discoveredDevices?.ensembleDevice?.serialNumber}")
        XbeeEnsembleDataManager.instance.fetchDeviceData(context, isBlackstart,
            discoveredDevices?.ensembleDevice?.phase, discoveredDevices?.ensembleDevice,
            object : XbeeEnsembleDataManager.XBeeTaskUpdateListener {
                override fun onTaskUpdate(task: XBeeTask, data: Any?) {
                    // Runs on every update, success or failure, and reads whatever the shared
                    // buffer holds at that moment.
                    val pcuMutableLiveDataArray =
                        XbeeEnsembleDataManager.instance.ensembleDeviceData?.enchargePollData?.pcuLiveStatistics

                    selectedEnsembleDeviceList.add(discoveredDevices?.ensembleDevice)

                    Timber.i(
                        "#blackstart: " + "pcuMutableLiveDataArray.isNullOrEmpty().not()=" +
                                "${pcuMutableLiveDataArray.isNullOrEmpty().not()}, " +
                                "pcuMutableLiveDataArray?.get(0)?.operatingState=" +
                                "${pcuMutableLiveDataArray?.getOrNull(0)?.operatingState} " +
                                "pcuMutableLiveDataArray?.get(0)?.dalvazaOperatingState=" +
                                "${pcuMutableLiveDataArray?.getOrNull(0)?.dalvazaOperatingState}" + " "
                    )

                    // a device counts as recovered when its first PCU reports operating state 5 or Dalvaza state 3
                    discoveredDeviceList[discoveredDevices?.ensembleDevice?.serialNumber.toString()] =
                        when {
                            // Example: a first PCU with operatingState 5 gives true; one with
                            // operatingState 2 and dalvazaOperatingState 1 gives false; an empty
                            // or null list gives false.
                            pcuMutableLiveDataArray.isNullOrEmpty().not() ->
                                (pcuMutableLiveDataArray?.get(0)?.operatingState == 5
                                        || pcuMutableLiveDataArray?.get(0)?.dalvazaOperatingState == 3)

                            else -> false
                        }

                    Timber.i("#blackstart: " + "discoveredDeviceList: $discoveredDeviceList")

                    Timber.i(
                        "#blackstart: " + "discoveredDeviceList.size=" +
                                "${discoveredDeviceList.size}, selectedEnsembleDeviceHashMap?.size=" +
                                "${selectedEnsembleDeviceHashMap?.size} "
                    )

                    // The keys are selected serials, so equal sizes mean every selected device has
                    // a result. Example: with 3 selected, the second read leaves sizes 2 and 3, so
                    // the next device is read; the third leaves 3 and 3, and the dialog is shown.
                    when (discoveredDeviceList.size == selectedEnsembleDeviceHashMap?.size) {
                        true -> {
                            showResultAfterAttemptBlackStart(context)
                        }

                        false -> {
                            iterateDiscoveredDevices(context, isBlackstart)
                        }
                    }
                }
            }
        )
    }

    // Runs the blackstart command sequence SET_OFF_GRID -> BMC1 -> BMC2 -> RESET, 30 s apart
    private fun sendNextCommand(
        context: Context,
        discoveredDevices: DiscoveredDevices,
        ensembleRequest: EnsembleRequest,
        toGetSoc: Boolean,
    ) {
        // Each step runs in a new IO coroutine stored in job, so the waits do not block the caller
        // and a disconnect can cancel the pending step.
        job = viewModelScope.launch(Dispatchers.IO) {
            // Each step waits and then goes back through fetchInfo, so initBleDevice is applied
            // again before the next command.
            when (ensembleRequest) {
                EnsembleRequest.SET_OFF_GRID -> {
                    delay(Constants.TimeConstants.SECONDS_30)
                    fetchInfo(context, discoveredDevices, EnsembleRequest.BMC1, toGetSoc)
                }

                EnsembleRequest.BMC1 -> {
                    delay(Constants.TimeConstants.SECONDS_30)
                    fetchInfo(context, discoveredDevices, EnsembleRequest.BMC2, toGetSoc)
                }

                EnsembleRequest.BMC2 -> {
                    delay(Constants.TimeConstants.SECONDS_30)
                    fetchInfo(context, discoveredDevices, EnsembleRequest.RESET, toGetSoc)
                }

                EnsembleRequest.RESET -> {
                    delay(Constants.TimeConstants.SECONDS_30)
                    // RESET ends this device's sequence: the device is marked finished and the
                    // next unfinished device starts, or the reboot wait begins; any other request
                    // ends the chain without a next step.
                    deviceCompletedBlackstartHashmap[discoveredDevices.ensembleDevice?.serialNumber.toString()] =
                        true
                    iterateDeviceToTriggerBlackstart(context = context)
                }

                else -> {}
            }
        }
    }

    fun iterateDeviceToTriggerBlackstart(context: Context) {
        var isOperationComplete = true
        Timber.i("#blackstart: " + "selectedEnsembleDeviceHashMap size: ${selectedEnsembleDeviceHashMap?.size}")

        // A null selection returns at once; an empty one counts as complete and goes straight to
        // the reboot wait.
        val selectedDevices = selectedEnsembleDeviceHashMap ?: return

        // Starts the first selected serial that is not yet finished, using the first key of its
        // inner map as the device to command; return leaves the method after one start. Example:
        // with serials A and B and only A finished, B gets SET_OFF_GRID; once B is finished too,
        // the loop falls through.
        selectedDevices.forEach { serialNumberVsDeviceHashMap ->

            when (deviceCompletedBlackstartHashmap.containsKey(serialNumberVsDeviceHashMap.key)) {
                true -> {

                }

                false -> {
                    val discoveredDevices =
                        serialNumberVsDeviceHashMap.value.entries.iterator().next().key
                    fetchInfo(
                        context,
                        discoveredDevices,
                        EnsembleRequest.SET_OFF_GRID,
                        false
                    )
                    isOperationComplete = false
                    return
                }
            }
        }

        when (isOperationComplete) {
            true -> {
                // every device got its commands: wait for the reboot, then rediscover them
                // Scanning stops and BLE disconnects before the wait, since the devices reboot
                // (before the launch: it cancels jobDiscoveredDevices).
                stopOrDisconnectScan(true)
                jobDiscoveredDevices = viewModelScope.launch(Dispatchers.IO) {
                    Timber.i("#blackstart: " + "Waiting for 90 seconds")
                    clearCache()
                    delay(Constants.TimeConstants.SECONDS_90)

                    scanDevicesAfterReboot(context)

                    // Created on the main looper, so the timeout runnable runs on the main thread
                    // even though this coroutine runs on IO.
                    bleScanHandler = Handler(Looper.getMainLooper())

                    // Uses the configured blackstartDiscoveryTimeSeconds when a config instance
                    // exists, otherwise SECONDS_120; either value is multiplied by 1000L because
                    // postDelayed takes milliseconds.
                    bleScanHandler?.postDelayed(
                        runnable,
                        (ITKAppConfig.createInstance(context)?.blackstartDiscoveryTimeSeconds
                            ?: Constants.TimeConstants.SECONDS_120)
                                * 1000L
                    )
                }
            }

            false -> {

            }
        }
    }

    // Discovery timeout after reboot: stop scanning and read whatever devices were found
    private var runnable: Runnable = Runnable {
        // Runs only if stopScanIfAllDevicesDiscoveredAfterReboot did not remove it first; devices
        // that did not reappear are still read, with a null scan result passed to initBleDevice.
        stopOrDisconnectScan(false)
        iterateDiscoveredDevices(context, isBlackstart = true)
    }

    fun showResultAfterAttemptBlackStart(context: Context?) {
        try {
            // The dialog gets the devices in read order and their recovered flags; its callback
            // uses postValue, so exit can be set from any thread.
            DialogUtils.showBlackstartSuccessDialog(
                context,
                selectedEnsembleDeviceList, discoveredDeviceList,
                { exit.postValue(true) },
                DialogUtils.isBlackstartSuccessDialogVisible()
            )
        } catch (e: Exception) {
            Timber.e(e, "PROTO BLE: Exception while getting scanned devices, ${e.message}")
        }
    }
}

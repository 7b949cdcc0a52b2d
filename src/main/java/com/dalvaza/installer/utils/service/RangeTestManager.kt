/*
 * Runs a field workflow against XBee radios reached over Bluetooth LE: a BLE scan that matches
 * advertised names to requested serial numbers, per-device configuration with one freshly
 * generated PAN ID and link key, neighbour discovery through the coordinator, and a timed range
 * test that gathers result packets. Each device phase connects through connectBLE, keeps the open
 * device in xbeeDevice and rangeTestDevice, and reports to its caller as a Flow of (RangeTestTask,
 * payload) pairs. Packets arrive on the XBee library's threads, while retries and the hard time
 * limit run as Runnables on main-looper Handlers. These all share the class's flags and response
 * maps. stopProcess raises isProcessStopped, which every send in this class checks before
 * emitting.
 */
package com.dalvaza.installer.utils.service

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.exceptions.XBeeException
import com.digi.xbee.api.listeners.IPacketReceiveListener
import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.XBeeLocalInterface
import com.digi.xbee.api.packet.XBeePacket
import com.dalvaza.installer.model.data.Discovery
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceTypeEnum
import com.dalvaza.installer.model.data.RangeTestResponse
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.bytesToHex
import com.dalvaza.installer.utils.isBluetoothPermissionGranted
import com.dalvaza.installer.utils.support.RangeTestUtils
import com.dalvaza.installer.utils.toUpCase
import java.security.SecureRandom
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Holds mutable state across phases, so one instance serves a whole session; init and the flag
 * resets at the start of each phase are what separate one run from the next.
 */
class RangeTestManager {

    /**
     * Filled only by terminateDiscovery with the set gathered by the discovery listener; cleared
     * to null by init.
     */
    var discoveredDeviceSet: HashSet<Discovery>? = null

    /**
     * Every device seen during the current scan; it is cleared at the start of scanDevices, so a
     * repeated advertisement is counted once per scan only when the set already holds an equal
     * entry.
     */
    val detectedDevices = HashSet<RangeTestDevice>()
    /**
     * The requested devices actually found by the scan, rebuilt with the scanned MAC address, RSSI
     * and advertised name; scanDevices returns this same set object, so a later scan or init
     * empties what an earlier caller received.
     */
    val availableDevices = HashSet<RangeTestDevice>()

    /**
     * Must be assigned from outside before scanning; while it is null,
     * isNecessaryPermissionsGranted reports BLUETOOTH_NOT_SUPPORTED and scanDevices stops there.
     */
    var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Must be assigned before configureRangeTestDevices, whose generateByteArray calls reads it;
     * reading it unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var secureRandomGenerator: SecureRandom

    /**
     * Both handlers post to the main looper, so the retry and time-limit runnables run on the main
     * thread, not in the flow's coroutine.
     */
    var terminateRangeTestHandler = Handler(Looper.getMainLooper())
    var rangeTestRetryHandler = Handler(Looper.getMainLooper())

    /**
     * Built by performRangeTest; sendRangeTestCommand reposts it 20 seconds after each result
     * request while it is non-null.
     */
    var rangeTestRetryRunnable: Runnable? = null
    /**
     * Guard that makes terminateDiscovery run once per discovery; reset by
     * discoverRangeTestDevices.
     */
    var isDiscoveryFinished = false
    /**
     * Guard that makes terminateRangeTest act once; sendRangeTestCommand clears it again before
     * each request.
     */
    var isRangeTestFinished = false
    /**
     * Raised by stopProcess; every phase checks it before sending to its collector, and the
     * configuration loop stops at the next device.
     */
    var isProcessStopped = false
    var rangeTestDeviceCounter = 0
    /**
     * Counts retry-runnable runs in performRangeTest; it starts at 1 and the runnable increments
     * it before deciding to resend or give up.
     */
    var rangeTestCommandRetryCount = 1
    /**
     * Number of result requests sent in this range test; it is passed to
     * RangeTestUtils.isValidResponse as part of judging each response set.
     */
    var commandCounter = 0

    /**
     * Last response map accepted as valid by checkAndSaveRangeTestResponse; reset to null when a
     * rollover is detected.
     */
    var rangeTestFinalResponseMap: HashMap<String, HashSet<RangeTestResponse>>? = null
    /**
     * Responses counted since the saved starting snapshot; updateRangeTestProgress and
     * terminateRangeTest combine it with rangeTestResponseMap.
     */
    var rangeTestIntervalResponseMap: HashMap<String, HashSet<RangeTestResponse>>? = null

    /**
     * Continuation of the configuration step in progress, kept so stopProcess can cancel it while
     * communicateWithBLE waits.
     */
    var cancellableCoroutine: CancellableContinuation<Pair<String?, BleError?>>? = null

    /**
     * Serialises discovery packets, which may arrive on XBee threads, so the shared discovered set
     * is updated one packet at a time.
     */
    val mutex = Mutex()

    /**
     * Assigned the caller's own list in scanDevices, so init clearing it also empties that
     * caller's list.
     */
    lateinit var requestedDevices: ArrayList<RangeTestDevice>
    /**
     * Running total of responses carried across rollovers; the parameters of the same name in
     * getRangeTestListener and checkAndSaveRangeTestResponse are different maps.
     */
    var rangeTestResponseMap: HashMap<String, HashSet<RangeTestResponse>>? = null
    /**
     * Snapshot of the first response set in which every response passes
     * RangeTestUtils.isValidStartingResponse; later responses are measured against it.
     */
    var rangeTestStartResponseMap: HashMap<String, HashSet<RangeTestResponse>>? = null
    /**
     * Threshold for a completed run: when the range test ends, it counts as complete only if the
     * response map has at least this many keys.
     */
    var totalLinks = 0

    var terminateRangeTestRunnable: Runnable? = null
    /**
     * Most recently opened device and its descriptor; stopProcess closes this pair, so each phase
     * overwrites them right after connecting.
     */
    var xbeeDevice: XBeeBLEDevice? = null
    var rangeTestDevice: RangeTestDevice? = null
    var currentTime = 0L

    /**
     * Receives scan results while scanDevices waits; it only records matches and may end the scan
     * early through stopScan.
     */
    private val scanCallback = object : ScanCallback() {

        @SuppressLint("BinaryOperationInTimber")
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)

            result.device?.let { device ->

                Timber.i("RangeTest -  New device detected")

                // The body below runs only when add returns true, that is when this device record
                // was not already in the set for this scan.
                if (detectedDevices.add(
                        RangeTestDevice(
                            deviceName = device.name ?: "<UNKNOWN>",
                            macAddress = device.address,
                            rssi = result.rssi
                        )
                    )
                ) {

                    try {

                        // A requested device matches when its serial number occurs in the
                        // advertised name, e.g. serial "1234" matches the name "XB-1234"; a device
                        // with no serial number or no advertised name never matches.
                        requestedDevices.forEach { rangeTestDevice ->

                            val isMatchingSerialNumber = rangeTestDevice.serialNumber?.let { sn ->
                                device.name?.contains(sn) == true
                            } == true

                            if (isMatchingSerialNumber) {
                                // Copies the requested entry's identity but takes the address,
                                // RSSI and name from the scan, so later connections use the
                                // scanned MAC.
                                availableDevices.add(
                                    RangeTestDevice(
                                        serialNumber = rangeTestDevice.serialNumber,
                                        deviceName = rangeTestDevice.deviceName,
                                        macAddress = device.address,
                                        isConnected = false,
                                        isCoordinator = false,
                                        rssi = result.rssi,
                                        deviceType = rangeTestDevice.deviceType,
                                        bleName = device.name
                                    )
                                )
                            }
                        }

                    } catch (e: IllegalStateException) {
                        Timber.i("RangeTest -  Device could not be added")
                    }

                    // Once as many matches as requests are held, scanning stops before
                    // scanDevices' interval ends; scanDevices still waits out its delay and calls
                    // stopScan again.
                    if (availableDevices.size == requestedDevices.size) {
                        Timber.i("RangeTest -  All requested devices have been scanned and added")
                        stopScan()
                    }
                }
            }
        }
    }

    /**
     * Resets scan and discovery results between sessions; range test maps other than
     * rangeTestResponseMap and all flags are left as they are.
     */
    fun init() {
        detectedDevices.clear()

        // requestedDevices is lateinit, so it may only be touched once scanDevices has assigned
        // it.
        if (::requestedDevices.isInitialized) {
            requestedDevices.clear()
        }

        availableDevices.clear()
        rangeTestResponseMap = null
        discoveredDeviceSet = null
    }

    /**
     * Returns an overall yes plus the individual statuses; with no adapter it returns only
     * BLUETOOTH_NOT_SUPPORTED and checks nothing else.
     */
    @SuppressLint("BinaryOperationInTimber")
    fun isNecessaryPermissionsGranted(context: Context): Pair<Boolean, Array<PermissionStatus>> {

        if (bluetoothAdapter == null) {
            return Pair(
                first = false,
                second = arrayOf(PermissionStatus.BLUETOOTH_NOT_SUPPORTED)
            )
        }

        val isLocationPermissionGranted =
            ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

        // Runtime Bluetooth permissions exist from Android 12 (API 31, S) on, so older versions
        // count this check as passed.
        val isBluetoothPermissionGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isBluetoothPermissionGranted(context)
        } else {
            true
        }

        val isGPSEnabled = Utility.isGPSEnabled(context)

        val isBluetoothEnabled = bluetoothAdapter?.isEnabled == true

        Timber.i(
            """
            Are BLE permissions granted: 
            Location: $isLocationPermissionGranted
            GPS: $isGPSEnabled
            Bluetooth Enabled: $isBluetoothEnabled
            Bluetooth Permission granted: $isBluetoothPermissionGranted
        """.trimIndent()
        )

        // The overall flag needs all four checks to pass. The array always lists four statuses in
        // the same order: location permission, location service, Bluetooth on, Bluetooth
        // permission. ALL_PERMISSIONS_GRANTED is never produced here.
        return Pair(
            first = isLocationPermissionGranted && isGPSEnabled && isBluetoothEnabled && isBluetoothPermissionGranted,
            second = arrayOf(
                if (isLocationPermissionGranted) PermissionStatus.LOCATION_PERMISSION_GRANTED else PermissionStatus.LOCATION_PERMISSION_DENIED,
                if (isGPSEnabled) PermissionStatus.LOCATION_ENABLED else PermissionStatus.LOCATION_DISABLED,
                if (isBluetoothEnabled) PermissionStatus.BLUETOOTH_ENABLED else PermissionStatus.BLUETOOTH_DISABLED,
                if (isBluetoothPermissionGranted) PermissionStatus.BLUETOOTH_PERMISSION_GRANTED else PermissionStatus.BLUETOOTH_PERMISSION_DENIED
            )
        )
    }

    /**
     * Scans for a fixed interval and returns SCAN_COMPLETE with the matched devices, even if none
     * matched; SCAN_FAILED with null is returned only when a permission or setting check fails.
     */
    @SuppressLint("MissingPermission")
    suspend fun scanDevices(
        context: Context,
        scanInterval: Long,
        devices: ArrayList<RangeTestDevice>
    ): Pair<RangeTestTask, HashSet<RangeTestDevice>?> {
        // Assigned before the permission check, so even a failed scan replaces the requested list
        // that init and the scan callback use.
        requestedDevices = devices
        availableDevices.clear()
        if (!isNecessaryPermissionsGranted(context = context).first) {
            return Pair(
                first = RangeTestTask.SCAN_FAILED,
                second = null
            )
        }

        Timber.i("RangeTest -  Initiating the scan")

        detectedDevices.clear()

        // With no adapter or no LE scanner available, no scan starts, the delay still runs and an
        // empty set is returned.
        bluetoothAdapter?.bluetoothLeScanner?.startScan(scanCallback)

        // Suspends rather than blocks, so cancelling the calling coroutine here skips stopScan
        // below.
        delay(timeMillis = scanInterval)

        stopScan()

        return Pair(
            first = RangeTestTask.SCAN_COMPLETE,
            second = availableDevices
        )
    }

    /**
     * Ends discovery at most once, whether the end comes from the listener or from the 25-second
     * timeout in discoverRangeTestDevices, then reports whatever devices were gathered so far as
     * DEVICE_DISCOVERY_COMPLETE.
     */
    @SuppressLint("BinaryOperationInTimber")
    suspend fun terminateDiscovery(
        listener: IUserDataRelayReceiveListener,
        discoveredDevices: HashSet<Discovery>,
        xbeeDevice: XBeeBLEDevice?,
        coordinator: RangeTestDevice?,
        producerScope: ProducerScope<Pair<RangeTestTask, List<Discovery>>>
    ) {

        // The first caller sets isDiscoveryFinished below, so later callers return here without
        // closing the device or sending a second result.
        if (isDiscoveryFinished) {
            return
        }
        Timber.i("RangeTest -  Terminating Device Discovery")

        xbeeDevice?.removeUserDataRelayListener(listener)

        isDiscoveryFinished = true

        // Closes the coordinator link and then waits 3 seconds before publishing the result,
        // holding the caller for that time.
        xbeeDevice?.apply {
            disconnectBLE(coordinator, this)
            delay(3000)
        }

        discoveredDeviceSet = discoveredDevices

        // The send is skipped once the channel is closed or stopProcess ran; after a send, closing
        // the channel makes isClosedForSend true, which disables the sends in
        // discoverRangeTestDevices.
        if (!producerScope.isClosedForSend && !isProcessStopped) {
            producerScope.send(Pair(RangeTestTask.DEVICE_DISCOVERY_COMPLETE, ArrayList(discoveredDevices)))
            producerScope.close()
        }

    }

    /**
     * Ends the range test as complete or failed and closes the flow; both the retry runnable and
     * the time-limit runnable call it, as does updateRangeTestProgress at 100 percent.
     */
    suspend fun terminateRangeTest(
        listener: IUserDataRelayReceiveListener,
        xbeeDevice: XBeeBLEDevice?,
        coordinator: RangeTestDevice?,
        producerScope: ProducerScope<Pair<RangeTestTask, Int>>,
        isComplete: Boolean
    ) {

        // Pending retries and the time limit are removed before the guard below, so a repeated
        // call still leaves no runnable scheduled.
        rangeTestRetryHandler.removeCallbacksAndMessages(null)

        terminateRangeTestHandler.removeCallbacksAndMessages(null)

        if (isRangeTestFinished) {
            return
        }

        Timber.i("RangeTest -  Terminating Range Test $isComplete")

        xbeeDevice?.removeUserDataRelayListener(listener)

        isRangeTestFinished = true

        xbeeDevice?.apply { disconnectBLE(coordinator, this) }

        // On success, responses counted since the starting snapshot are folded into the running
        // total in the field rangeTestResponseMap.
        if (isComplete) {
            rangeTestResponseMap = RangeTestUtils.getCurrentRunningResponseObject(rangeTestResponseMap, rangeTestIntervalResponseMap)
        }

        // The Int payload of the final event is always 0; only RANGE_TEST_PROGRESS_UPDATE carries
        // a percentage.
        if (!producerScope.isClosedForSend && !isProcessStopped) {
            producerScope.send(
                Pair(
                    first = if (isComplete) RangeTestTask.RANGE_TEST_COMPLETE else RangeTestTask.RANGE_TEST_FAILED,
                    second = 0
                )
            )
            producerScope.close()
        }

    }

    /**
     * Reports progress as a percentage of received loopbacks and finishes the test as complete
     * once that reaches 100.
     */
    @SuppressLint("BinaryOperationInTimber")
    suspend fun updateRangeTestProgress(
        listener: IUserDataRelayReceiveListener,
        xbeeDevice: XBeeBLEDevice?,
        coordinator: RangeTestDevice?,
        producerScope: ProducerScope<Pair<RangeTestTask, Int>>
    ) {
        val currentTotalLoopBack = RangeTestUtils.getCurrentTotalLoopback(rangeTestResponseMap, rangeTestIntervalResponseMap)
        // The loopback total is scaled against 120 and multiplied by a Long, so the product is
        // computed as a Long: 60 gives 60*100/120 = 50 and 90 gives 75, while 120 or more gives at
        // least 100.
        val percentage = (currentTotalLoopBack * 100L / 120).toInt()
        Timber.i("CurrentLoopBack = $currentTotalLoopBack, Percentage = $percentage}")
        // No update is sent after the test has finished; performRangeTest's retry runnable clears
        // isRangeTestFinished before calling here so that its forced update is not dropped.
        if (!producerScope.isClosedForSend && !isProcessStopped && !isRangeTestFinished) {
            producerScope.send(
                Pair(
                    first = RangeTestTask.RANGE_TEST_PROGRESS_UPDATE,
                    second = percentage
                )
            )
            // The progress event is sent first, so a collector sees 100 before
            // RANGE_TEST_COMPLETE.
            if (percentage >= 100) {
                Timber.i("Terminating Range Test since all packets received")
                terminateRangeTest(
                    listener = listener,
                    xbeeDevice = xbeeDevice,
                    coordinator = coordinator,
                    producerScope = producerScope,
                    isComplete = true
                )
            }
        }
    }

    /**
     * Builds the listener that parses discovery answers from the coordinator into
     * discoveredDevices and ends discovery either on the two-byte end packet or once enough
     * devices are known.
     */
    fun getDiscoveryListener(
        discoveredDevices: HashSet<Discovery>,
        totalDevicesToDiscover: Int,
        xbeeDevice: XBeeBLEDevice?,
        coordinator: RangeTestDevice?,
        producerScope: ProducerScope<Pair<RangeTestTask, List<Discovery>>>
    ): IUserDataRelayReceiveListener =
        IUserDataRelayReceiveListener { data ->

            runBlocking {
                // runBlocking lets the suspend lock and terminateDiscovery run from the library's
                // plain callback; the thread delivering the packet is blocked until they finish,
                // including terminateDiscovery's 3-second wait.
                mutex.withLock {

                    Timber.i(
                        "RangeTest -  DATA RELAY Received Discovery ${data.data.bytesToHex()}"
                    )

                    // A payload of exactly the two bytes 7 and 0 ends discovery at once with
                    // whatever has been gathered.
                    if (data.data.size == 2 && data.data.contentEquals(byteArrayOf(7, 0))) {
                        Timber.i("RangeTest -  Device Discovery Packet ${data.data.bytesToHex()}")

                        Timber.i("RangeTest -  Event Received Data RESET Device RSP")
                        runBlocking {
                            terminateDiscovery(
                                listener = this@RangeTestManager.getDiscoveryListener(
                                    discoveredDevices,
                                    totalDevicesToDiscover,
                                    xbeeDevice,
                                    coordinator,
                                    producerScope
                                ),
                                discoveredDevices = discoveredDevices,
                                xbeeDevice = xbeeDevice,
                                coordinator = coordinator,
                                producerScope = producerScope
                            )
                        }

                    } else if (data.data.firstOrNull() == BleCommands.DEVICE_DISCOVERY_RSP.value) {
                        Timber.i("RangeTest -  Received Discovery packet")
                        // A response of only the command byte and count carries no entries, so
                        // nothing is parsed, but the count check below still runs.
                        if (data.data.size > 2) {
                            try {
                                // Layout: byte 0 is the response code, byte 1 the number of
                                // entries, then 8 bytes per entry from offset 2; with a count of
                                // 2, entries start at offsets 2 and 10 and the payload must be at
                                // least 18 bytes.
                                val deviceCount = data.data[1].toInt()
                                for (i in 0 until deviceCount) {
                                    val offset = i * 8 + 2
                                    // The 8 bytes are joined big-endian into one Long, and toUByte
                                    // first keeps each byte unsigned so negative bytes do not
                                    // spread sign bits into the higher positions.
                                    val serial = (data.data[offset].toUByte().toLong() shl 56U.toInt()
                                            or (data.data[offset + 1].toUByte().toLong() shl 48U.toInt())
                                            or (data.data[offset + 2].toUByte().toLong() shl 40U.toInt())
                                            or (data.data[offset + 3].toUByte().toLong() shl 32U.toInt())
                                            or (data.data[offset + 4].toUByte().toLong() shl 24U.toInt())
                                            or (data.data[offset + 5].toUByte().toLong() shl 16U.toInt())
                                            or (data.data[offset + 6].toUByte().toLong() shl 8U.toInt())
                                            or data.data[offset + 7].toUByte().toLong())

                                    // The address becomes 16 uppercase hex digits with leading
                                    // zeros, e.g. a value of 0x1A gives "000000000000001A"; equal
                                    // addresses collapse in the set only if Discovery compares by
                                    // content.
                                    discoveredDevices.add(Discovery(address = String.format("%016X", serial)))

                                }

                                Timber.i("DISCOVERY -> Device Discovery Packet received ")
                                Timber.i("DISCOVERY -> Expectation $totalDevicesToDiscover")
                                Timber.i("DISCOVERY -> New Devices Discovery list $discoveredDevices")
                                Timber.i("DISCOVERY -> Discovered Devices size ${discoveredDevices.size}")

                            } catch (e: NumberFormatException) {
                                Timber.e("DISCOVERY -> Exception ${e.localizedMessage}")
                            }
                        }

                        // The number of requested devices is the target; with 4 requested, the
                        // fourth distinct address ends discovery.
                        if (discoveredDevices.size >= totalDevicesToDiscover) {
                            Timber.i("All devices discovered.. Terminating")
                            runBlocking {
                                terminateDiscovery(
                                    listener = this@RangeTestManager.getDiscoveryListener(
                                        discoveredDevices,
                                        totalDevicesToDiscover,
                                        xbeeDevice,
                                        coordinator,
                                        producerScope
                                    ),
                                    discoveredDevices = discoveredDevices,
                                    xbeeDevice = xbeeDevice,
                                    coordinator = coordinator,
                                    producerScope = producerScope
                                )
                            }
                        }
                    }
                }
            }

        }

    /**
     * Builds the listener that collects range test result packets into the given map, keyed by
     * each response's parent MAC address, and reports progress after every new response.
     */
    fun getRangeTestListener(
        rangeTestResponseMap: HashMap<String, HashSet<RangeTestResponse>>,
        xbeeDevice: XBeeBLEDevice?,
        coordinator: RangeTestDevice?,
        producerScope: ProducerScope<Pair<RangeTestTask, Int>>
    ): IUserDataRelayReceiveListener =

        IUserDataRelayReceiveListener { data ->

            val dataHexString = data.data.bytesToHex()

            Timber.i("New Response received at ${System.currentTimeMillis()}")

            try {

                // The first byte is the response code and is dropped; a payload shorter than one
                // byte makes copyOfRange throw, which is caught below.
                val rangeTestResponse = RangeTestResponse(data.data.copyOfRange(1, data.data.size))

                Timber.i("$rangeTestResponse")

                // Reuses the set already stored for this parent address or starts a new one, which
                // is stored below only if the response was new.
                val listOfRangeTestResponse =
                    rangeTestResponseMap[rangeTestResponse.getParentMacAddress().orEmpty()]
                        ?: //If new hashset does not exist then create one
                        HashSet()

                // Duplicate responses leave the map unchanged and trigger neither validation nor a
                // progress update.
                if (listOfRangeTestResponse.add(rangeTestResponse)) {
                    Timber.i("$rangeTestResponse was added ")
                    rangeTestResponseMap[rangeTestResponse.getParentMacAddress().orEmpty()] =
                        listOfRangeTestResponse

                    /**
                     * Check rangeTestResponseMap > HashSet has totalLoopBack value is valid
                     * Save starting response map
                     * Also Same is used to update UI
                     * */

                    checkAndSaveRangeTestResponse(
                        rangeTestResponseMap = rangeTestResponseMap
                    )

                    //Tell UI about range test
                    runBlocking {
                        // Progress is read from the fields rangeTestResponseMap and
                        // rangeTestIntervalResponseMap, which checkAndSaveRangeTestResponse has
                        // just updated.
                        updateRangeTestProgress(
                            listener = getRangeTestListener(
                                rangeTestResponseMap = rangeTestResponseMap,
                                xbeeDevice = xbeeDevice,
                                coordinator = coordinator,
                                producerScope = producerScope
                            ),
                            xbeeDevice = xbeeDevice,
                            coordinator = coordinator,
                            producerScope = producerScope
                        )
                    }

                }

            } catch (e: ArrayIndexOutOfBoundsException) {
                Timber.e("NEW RECEIVE DATA RELAY EXCEPTION $dataHexString ${e.localizedMessage}")
                e.printStackTrace()
            }

        }

    /**
     * Sends one result request to the coordinator and arms the next retry; each call starts a
     * fresh collection round by clearing the given map.
     */
    suspend fun sendRangeTestCommand(
        listener: IUserDataRelayReceiveListener,
        rangeTestResponseMap: HashMap<String, HashSet<RangeTestResponse>>,
        xbeeDevice: XBeeBLEDevice?,
        coordinator: RangeTestDevice?,
        producerScope: ProducerScope<Pair<RangeTestTask, Int>>
    ) {

        // rangeTestDeviceCounter is only written here, with the current totalLinks.
        rangeTestDeviceCounter = totalLinks
        // Reopens the finish guard so a later terminateRangeTest can act after an earlier forced
        // update.
        isRangeTestFinished = false

        //Clear previously received responses
        rangeTestResponseMap.clear()

        try {
            //Add listener for getting results
            Timber.i("Sending Range test command")

            // Added again on every request, including retries.
            xbeeDevice?.addUserDataRelayListener(listener)

            //Command to get result
            xbeeDevice?.sendUserDataRelay(
                XBeeLocalInterface.MICROPYTHON,
                byteArrayOf(
                    BleCommands.GET_RESULTS_REQ.value,
                    0
                )
            )

            // The increased count is what the retry runnable and RangeTestUtils.isValidResponse
            // see as the number of requests made.
            commandCounter++

            //Start retry logic
            rangeTestRetryRunnable?.let {
                // The retry is scheduled only after a successful send; if the send throws, the
                // test ends as failed instead.
                rangeTestRetryHandler.postDelayed(it, Constants.TimeConstants.SECONDS_20)
            }

        } catch (e: Exception) {
            Timber.e("Failed to send range test command due to ${e.localizedMessage}")
            terminateRangeTest(listener, xbeeDevice, coordinator, producerScope, false)
        }
    }

    /**
     * Cancels a configuration step that is waiting, closes the most recently opened device and
     * raises the stop flag that every phase checks before it emits.
     */
    fun stopProcess() {
        cancellableCoroutine?.cancel()
        disconnectBLE(rangeTestDevice, xbeeDevice)
        isProcessStopped = true
    }

    /**
     * Failures from the scanner are only logged, so this may be called both from the scan callback
     * and after the scan interval.
     */
    @SuppressLint("MissingPermission", "BinaryOperationInTimber")
    fun stopScan() {
        Timber.i("RangeTest -  Scan complete")
        try {
            bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (e: Exception) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
    }

    /**
     * Wraps connectBleAttempt in a 60-second limit; the holder keeps the preset (null, ERROR) pair
     * when the limit is hit, so callers always get a pair back.
     */
    private suspend fun connectBLE(
        context: Context,
        rangeTestDevice: RangeTestDevice,
        password: String = "password"
    ): Pair<XBeeBLEDevice?, BleError?> {

        val connectResult = Ref.ObjectRef<Pair<XBeeBLEDevice?, BleError?>>()
        connectResult.element = Pair(null, BleError.ERROR) // Initialize with default value

        // The attempt is given 60 seconds; if it takes longer, the preset ERROR pair is returned.
        withTimeoutOrNull(Constants.TimeConstants.SECONDS_60) {
            connectResult.element = connectBleAttempt(context, rangeTestDevice, password)
        }

        return connectResult.element
    }

    /**
     * Closing a null device does nothing; any exception from close is logged and not rethrown.
     */
    @SuppressLint("MissingPermission")
    private fun disconnectBLE(rangeTestDevice: RangeTestDevice?, xbeeDevice: XBeeBLEDevice?) {
        try {
            Timber.i("RangeTest -  Closing connection > ${rangeTestDevice?.deviceName}")
            xbeeDevice?.close()
        } catch (e: Exception) {
            Timber.i(
                "RangeTest -  Connection close error > ${
                    rangeTestDevice?.deviceName
                }"
            )
            Timber.e("Exception : ${e.localizedMessage}")
        }
    }

    /**
     * Returns size random bytes, drawing again until the result is not all 0x00, not all 0xFF and,
     * when exactly three bytes are non-zero, does not begin with the three bytes of
     * GLOBAL_LINK_KEY.
     */
    @SuppressLint("MissingPermission", "BinaryOperationInTimber")
    private fun generateByteArray(size: Int): ByteArray {

        Timber.i("RangeTest -  Generating Link Key")

        var isValid = true
        var bytes: ByteArray

        do{

            var zeroValueCount = 0
            var fullValueCount = 0
            var index = 0

            val arr = ByteArray(size)
            // bytes is filled as a byte-for-byte copy of arr while the zero and 0xFF bytes are
            // counted.
            secureRandomGenerator.nextBytes(arr)
            bytes = ByteArray(size)

            while (index < size){
                val currentByte = arr[index]
                if(currentByte.toInt() == 0){
                    zeroValueCount ++
                } else if(currentByte == 0xff.toByte()){
                    fullValueCount++
                }
                bytes[index++] = currentByte
            }

            // For size 8, five zero bytes set zeroValueCount to 5 = size - 3; that case is then
            // decided only by the first-three-bytes comparison below, which overwrites this
            // result.
            isValid = !((zeroValueCount == size || fullValueCount == size) || //Check if all bytes are 0 or 255
                    zeroValueCount == (size - 3))

            //Check whether it has same byte values as default link key
            if(zeroValueCount == (size - 3)){
                var index = 0
                var isEqual = true
                // Compares only the first three positions of arr with GLOBAL_LINK_KEY, one
                // position per key byte.
                GLOBAL_LINK_KEY.forEach { element ->
                    if(arr[index++] != element){
                        isEqual = false
                    }
                }
                isValid = !isEqual
            }

            Timber.i("Generated Byte Array, Is Valid: $isValid")
        }while (!isValid)

        return bytes

    }

    /**
     * Configures each listed device in turn with one shared PAN ID and link key, emitting
     * CONFIGURATION_ONGOING per device. The flow stops at the first failure with
     * CONFIGURATION_FAILED, or ends with CONFIGURATION_COMPLETE after a 10-second wait.
     */
    @SuppressLint("MissingPermission")
    suspend fun configureRangeTestDevices(
        context: Context,
        rangeTestDeviceList: List<RangeTestDevice>
    ): Flow<Pair<RangeTestTask, RangeTestDevice?>> = flow{

        /**
         * Nested Function for device configuration
         */
        suspend fun communicateWithBLE(
            context: Context,
            device: RangeTestDevice,
            panId: ByteArray,
            linkKey: ByteArray
        ): Pair<String?, BleError?> {

            // Devices of a type in COORDINATOR_TYPES get the coordinator command list, all others
            // the list with DC and CB.
            val isCoordinator = device.deviceType in COORDINATOR_TYPES

            // Commands are sent strictly in this order, one after the acknowledgement of the
            // previous; NR appears twice for the coordinator, so its list has 7 entries against 8
            // for the other devices.
            val pairArray: Array<Pair<String, ByteArray>> = if (isCoordinator) {
                arrayOf(
                    Pair("CE", byteArrayOf(0x01)),
                    Pair("KY", linkKey),
                    Pair("ID", panId),
                    Pair("AC", byteArrayOf()),
                    Pair("WR", byteArrayOf()),
                    Pair("NR", byteArrayOf(0x01)),
                    Pair("NR", byteArrayOf(0x00))
                )
            } else {
                arrayOf(
                    Pair("CE", byteArrayOf(0x00)),
                    Pair("KY", linkKey),
                    Pair("ID", panId),
                    Pair("DC", byteArrayOf(0x08)),
                    Pair("CB", byteArrayOf(0x02)),
                    Pair("AC", byteArrayOf()),
                    Pair("WR", byteArrayOf()),
                    Pair("NR", byteArrayOf(0x00))
                )
            }

            // The connection happens before suspending, so a failed connect only reports its error
            // through the continuation below.
            val (xBeeBLEDevice, bleError) = connectBLE(context, device)

            // Stored so stopProcess can close this device and cancel this step while it waits.
            xbeeDevice = xBeeBLEDevice

            rangeTestDevice = device

            // The block below runs synchronously on the calling thread, sends the first command
            // and then sleeps, while acknowledgements arrive through the packet listener and
            // resume the continuation.
            return suspendCancellableCoroutine { continuation ->

                cancellableCoroutine = continuation

                if (xBeeBLEDevice != null) {
                    // configCounter counts resends of the current command, while this local
                    // commandCounter is the index into pairArray; it shadows the class field of
                    // the same name.
                    var configCounter = 0
                    var commandCounter = 0

                    var isConfigurationComplete = false

                    /**
                     * Configure XBee Modules
                     */

                    fun sendCommand(key: String, value: ByteArray) {
                        // KY and ID are written by a user data relay message of request code,
                        // length and value; every other key goes through setParameter, with an
                        // empty value for AC and WR.
                        if (key == "KY"){
                            Timber.i("Sending User Data Relay KY with length ${value.size}")
                            xBeeBLEDevice.sendUserDataRelay(
                                XBeeLocalInterface.MICROPYTHON, byteArrayOf(
                                    BleCommands.LINK_KEY_WRITE_REQ.value,
                                    linkKey.size.toByte()
                                ) + linkKey
                            )
                        } else if (key == "ID"){
                            Timber.i("Sending User Data Relay ID: ${value.bytesToHex()} with length ${value.size}")
                            xBeeBLEDevice.sendUserDataRelay(
                                XBeeLocalInterface.MICROPYTHON, byteArrayOf(
                                    BleCommands.PAN_ID_WRITE_REQ.value,
                                    panId.size.toByte()
                                ) + panId
                            )
                        } else {
                            Timber.i("Sending parameter $key: ${value.bytesToHex()}")
                            xBeeBLEDevice.setParameter(key, value)
                        }

                    }

                    // Advances on OK or resends on failure. A command may be resent up to 5 times
                    // (configCounter 0 to 5), so it gets 6 attempts before the step ends with
                    // COMM_ERROR.
                    fun handleNextCommand(response: AtCommandResponse) {
                        if (response == AtCommandResponse.OK) {
                            configCounter = 0
                            commandCounter++

                            if (commandCounter == pairArray.size) {
                                // After the last acknowledged command a reset request is sent; the
                                // step counts as successful without waiting for any answer to it.
                                xBeeBLEDevice.sendUserDataRelay(
                                    XBeeLocalInterface.MICROPYTHON, byteArrayOf(
                                        BleCommands.RESET_DEVICE_REQ.value,
                                        0
                                    )
                                )

                                // Marks completion so the 20-second check in the caller does not
                                // close the device and report an error a second time.
                                isConfigurationComplete = true
                                disconnectBLE(device, xBeeBLEDevice)

                                // Each resume is guarded by isActive, because the timeout,
                                // exception and cancel paths can all try to finish the same
                                // continuation and a second resume would throw.
                                if (continuation.isActive) continuation.resume(
                                    Pair(
                                        xBeeBLEDevice.get64BitAddress().toString(),
                                        null
                                    )
                                )
                                return
                            } else {
                                sendCommand(
                                    pairArray[commandCounter].first,
                                    pairArray[commandCounter].second
                                )
                            }
                        } else {
                            if (configCounter < 5) {
                                configCounter++
                                val pair = pairArray[commandCounter]
                                sendCommand(pair.first, pair.second)
                            } else {
                                configCounter = 0
                                isConfigurationComplete = true
                                disconnectBLE(device, xBeeBLEDevice)
                                if (continuation.isActive) continuation.resume(
                                    Pair(null, BleError.COMM_ERROR)
                                )
                                return
                            }
                        }
                    }

                    // Each packet is classified by frame type and parsed with the matching reader,
                    // and the resulting OK or FAILURE drives handleNextCommand.
                    val packetListener = IPacketReceiveListener { xbeePacket ->

                        var response = AtCommandResponse.FAILURE

                        // Frames that are neither type are read as AT answers, since getFrameType
                        // falls back to AT.
                        when (getFrameType(xbeePacket)) {
                            FrameType.AT -> {
                                response = getAtCommandResponse(xbeePacket)
                                Timber.i("RangeTest -  Server AT Command Response")
                            }

                            FrameType.USER_RELAY -> {
                                response = getUserDataRelayResponse(xbeePacket)
                                Timber.i("RangeTest -  Server User Data Response")
                            }
                        }
                        handleNextCommand(response)

                    }

                    try {
                        xBeeBLEDevice.addPacketListener(packetListener)

                        // Only the first command is sent here; each later one is sent from
                        // handleNextCommand after the previous is acknowledged.
                        sendCommand(pairArray[0].first, pairArray[0].second)

                        // Blocks this thread for 20 seconds, which bounds the whole command
                        // sequence of one device; cancellation through stopProcess does not
                        // shorten this sleep.
                        SystemClock.sleep(Constants.TimeConstants.SECONDS_20)

                        Timber.i("RangeTest -  ${device.deviceType} configured")

                        // If the commands have not finished in that time, the device is closed and
                        // a communication error is returned.
                        if (!isConfigurationComplete) {
                            xBeeBLEDevice.removePacketListener(packetListener)
                            disconnectBLE(device, xBeeBLEDevice)
                            if (continuation.isActive) continuation.resume(
                                Pair(
                                    null,
                                    BleError.COMM_ERROR
                                )
                            )
                        }

                    } catch (e: XBeeException) {
                        Timber.i("RangeTest -  Configuration failed > ${device.deviceName}")
                        Timber.e("Exception : ${e.localizedMessage}")
                        disconnectBLE(device, xBeeBLEDevice)
                        if (continuation.isActive) continuation.resume(
                            Pair(
                                null,
                                BleError.COMM_ERROR
                            )
                        )
                    }

                } else {
                    if (continuation.isActive) continuation.resume(
                        Pair(
                            null,
                            bleError
                        )
                    )
                }
            }
        }

        /**
         * Actual logic of device configuration
         */

        isProcessStopped = false

        Timber.i("RangeTest -  Started the device configuration")

        // Both values are generated once per configuration run, so every device in the list
        // receives the same PAN ID (8 bytes) and link key (16 bytes).
        val panId = generateByteArray(8)
        val linkKey = generateByteArray(16)

        Timber.i("RangeTest -  Link Key config")
        Timber.i("RangeTest -  Pan Id config")

        // Devices are configured one at a time; a stop request takes effect only between devices.
        rangeTestDeviceList.forEach { device ->

            if (isProcessStopped) return@flow //If stopped return

            emit(
                Pair(
                    first = RangeTestTask.CONFIGURATION_ONGOING,
                    second = device
                )
            )

            //Pair of xbee mac address and error
            val (macAddr, error) = communicateWithBLE(context, device, panId, linkKey)
            // On success the returned 64-bit address is stored on the device in upper case; a null
            // address with no error stores null.
            if (error == null) {
                device.xBeeMacAddress = macAddr?.toUpCase()
            } else {
                // The failing device is not named in this event; earlier devices keep their stored
                // addresses.
                emit(
                    Pair(
                        first = RangeTestTask.CONFIGURATION_FAILED,
                        second = null
                    )
                )
                return@flow
            }
        }

        // The wait comes only after every device succeeded; stopProcess does not shorten it.
        delay(Constants.TimeConstants.SECONDS_10)

        emit(
            Pair(
                first = RangeTestTask.CONFIGURATION_COMPLETE,
                second = null
            )
        )
    }

    /**
     * Connects to the coordinator, asks it to discover devices and reports the result once,
     * waiting up to 25 seconds for the listener to finish first.
     */
    @SuppressLint("MissingPermission")
    suspend fun discoverRangeTestDevices(
        context: Context,
        rangeTestDeviceList: List<RangeTestDevice>
    ): Flow<Pair<RangeTestTask, List<Discovery>>> = channelFlow {

        // Both flags are reset at the start so that a previous stop or discovery does not block
        // this run.
        isProcessStopped = false
        isDiscoveryFinished = false

        Timber.i("RangeTest -  Started to discover")

        //Connect Against Coordinator
        val coordinator =
            rangeTestDeviceList.find { rangeTestDevice -> rangeTestDevice.deviceType in COORDINATOR_TYPES }

        // The target is every listed device, the coordinator included.
        val totalNumberOfDevices = rangeTestDeviceList.size

        // Without a coordinator in the list, discovery fails immediately with an empty list.
        if (coordinator == null) {
            if (!isProcessStopped) {
                send(Pair(RangeTestTask.DEVICE_DISCOVERY_FAILED, ArrayList()))
                close()
            }
        } else {
            val (xBeeBLEDevice, bleError) = connectBLE(context, coordinator)

            xbeeDevice = xBeeBLEDevice
            rangeTestDevice = coordinator

            // This local set shadows the field of the same name; the field receives it only
            // through terminateDiscovery.
            var discoveredDeviceSet = HashSet<Discovery>()
            val discoveryListener =
                getDiscoveryListener(
                    discoveredDeviceSet,
                    totalNumberOfDevices,
                    xBeeBLEDevice,
                    coordinator,
                    this
                )

            var isConnectionFailed = false

            //Start device discovery if connected
            if (xBeeBLEDevice != null) {
                // The listener is attached before the request, so an early answer is not missed.
                xBeeBLEDevice.addUserDataRelayListener(
                    discoveryListener
                )

                xBeeBLEDevice.sendUserDataRelay(
                    XBeeLocalInterface.MICROPYTHON,
                    byteArrayOf(
                        BleCommands.DEVICE_DISCOVERY_REQ.value,
                        1
                    )
                )

                // The listener may end discovery during this wait; in that case the result has
                // already been sent and the channel closed.
                delay(Constants.TimeConstants.SECONDS_25)

                // Throws if the collector was cancelled during the wait, skipping the timeout
                // path.
                currentCoroutineContext().ensureActive()

                // On timeout the set found so far is reported as complete, however many devices it
                // holds.
                if (!isDiscoveryFinished) {
                    /*Terminate discovery when packet not received in alloted timeout*/
                    terminateDiscovery(
                        listener = discoveryListener,
                        discoveredDevices = discoveredDeviceSet,
                        xbeeDevice = xBeeBLEDevice,
                        coordinator = coordinator,
                        producerScope = this
                    )
                }
            } else {
                // A COMM_ERROR connection is closed and reports nothing: the flow just ends at
                // close below with no event, while every other connection error sends
                // DEVICE_DISCOVERY_FAILED.
                if (!isProcessStopped) {
                    if (bleError == BleError.COMM_ERROR) {
                        isConnectionFailed = true
                        disconnectBLE(coordinator, xBeeBLEDevice)
                    }
                    if (!isConnectionFailed) {
                        Timber.i("Discovery failed due to Connection")
                        send(Pair(RangeTestTask.DEVICE_DISCOVERY_FAILED, ArrayList()))
                        close()
                    }
                }
            }

            // With ENVOY_PLACEMENT_INDEX at 0 this equals the set size, so 4 addresses meet a
            // target of 4.
            val discoveredDeviceCount = discoveredDeviceSet.size - ENVOY_PLACEMENT_INDEX

            // Both branches are skipped once the channel is closed, which happens whenever
            // terminateDiscovery or an earlier failure already reported, so each run ends in a
            // single result.
            if (discoveredDeviceSet.isNotEmpty() && discoveredDeviceCount >= totalNumberOfDevices && !isProcessStopped && !isClosedForSend) {
                Timber.i("Discovery Success")
                send(
                    Pair(
                        RangeTestTask.DEVICE_DISCOVERY_COMPLETE,
                        discoveredDeviceSet.toList()
                    )
                )
            } else if (!isProcessStopped && !isConnectionFailed && !isClosedForSend) {
                // The failure is announced twice: as a local broadcast to views that listen for
                // the envoy availability failure, and as an event on this flow.
                Timber.i("Discovery failed due to device count")
                val intent =
                    Intent(Constants.INTENT_FILTER_REFRESH_VIEW_FOR_ENVOY_AVAILABILITY_FAILURE)

                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(intent)
                send(Pair(RangeTestTask.ENVOY_DISCOVERY_FAILED, ArrayList()))
            }

            // Closing ends the flow for the collector; a second close on a channel that is already
            // closed has no effect.
            close()
        }
    }

    /**
     * Connects to the coordinator, repeatedly requests result packets and reports progress
     * percentages until the test completes, fails, runs out of retries or hits
     * RANGE_TEST_TERMINATION_DELAY.
     */
    @SuppressLint("MissingPermission")
    suspend fun performRangeTest(
        context: Context,
        rangeTestDeviceList: List<RangeTestDevice>
    ): Flow<Pair<RangeTestTask, Int>> = channelFlow {

        // Per-run counters are reset here; totalLinks is read but not set anywhere in this class.
        isProcessStopped = false
        rangeTestCommandRetryCount = 1
        commandCounter = 0

        try {

            Timber.i("RangeTest -  Started the range test procedure")

            val coordinator =
                rangeTestDeviceList.find { rangeTestDevice ->
                    rangeTestDevice.deviceType in COORDINATOR_TYPES
                }

            // A missing coordinator is treated like a failed connection with ERROR, so the test
            // fails at once.
            val (xBeeBLEDevice, bleError) = if (coordinator != null) {
                connectBLE(context, coordinator)
            } else {
                Timber.e("RangeTest -  Coordinator could not found")
                Pair(null, BleError.ERROR)
            }

            xbeeDevice = xBeeBLEDevice
            rangeTestDevice = coordinator

            // This local map receives the responses for the current request round; the field
            // rangeTestResponseMap holds the running total that progress is computed from.
            var rangeTestResponseMap = HashMap<String, HashSet<RangeTestResponse>>()

            var isConnectionFailed = false

            // Both a live device and a coordinator descriptor are needed; otherwise the else
            // branch below reports or suppresses the failure.
            if (xBeeBLEDevice != null && coordinator != null) {

                /**
                 * Listener for receive of data relay responses to collect range test data
                 * Every time it receives
                 */
                val rangeTestListener = getRangeTestListener(
                    rangeTestResponseMap,
                    xBeeBLEDevice,
                    coordinator,
                    this
                )

                // Define the runnable for retrying range test command
                rangeTestRetryRunnable = Runnable {

                    // Counting starts from 1, so the first run of the runnable makes this 2. The
                    // case below is met when the counter reaches 3 while only one request has been
                    // sent.
                    rangeTestCommandRetryCount++

                    if (commandCounter == 1 && rangeTestCommandRetryCount == 3) { //First round and second attempt of command (total 2 commands)
                        // The finish guard is cleared before and after the forced update, so the
                        // update is sent and, if it reaches 100 and finishes the test, later
                        // retries can still run.
                        isRangeTestFinished = false
                        ensureActive()
                        runBlocking {
                            updateRangeTestProgress(
                                rangeTestListener,
                                xBeeBLEDevice,
                                coordinator,
                                this@channelFlow
                            )
                        }
                        isRangeTestFinished = false
                    }

                    // Runs of the runnable that bring the counter to 2 through 10 resend the
                    // request; the run that reaches 11 ends the test.
                    if (rangeTestCommandRetryCount < 11) { //(total 10 attempts = total 5 commands)
                        Timber.i("RangeTest -  Retrying range test command. Attempt $rangeTestCommandRetryCount")
                        runBlocking {
                            sendRangeTestCommand(
                                rangeTestListener,
                                rangeTestResponseMap,
                                xBeeBLEDevice,
                                coordinator,
                                this@channelFlow
                            )
                        }
                    } else {
                        Timber.i("RangeTest -  Range Test terminated due to all retries failed")
                        // Removes only a pending retry; terminateRangeTest also clears both
                        // handlers.
                        rangeTestRetryHandler.removeCallbacks(rangeTestRetryRunnable!!)
                        runBlocking {
                            terminateRangeTest(
                                rangeTestListener,
                                xBeeBLEDevice,
                                coordinator,
                                this@channelFlow,
                                rangeTestResponseMap.size >= totalLinks
                            )
                        }
                    }
                }

                // Kicking off the range test process by sending the first range test command
                rangeTestRetryHandler.post(rangeTestRetryRunnable!!)

                // Define a runnable for the overall range test process that terminates after a certain period
                terminateRangeTestRunnable = Runnable {
                    // After RANGE_TEST_TERMINATION_DELAY the test ends no matter how many
                    // responses arrived, as complete only when at least totalLinks parent
                    // addresses answered.
                    runBlocking {
                        terminateRangeTest(
                            rangeTestListener,
                            xBeeBLEDevice,
                            coordinator,
                            this@channelFlow,
                            rangeTestResponseMap.size >= totalLinks
                        )
                    }
                }

                //Schedule the range test termination
                terminateRangeTestHandler.postDelayed(
                    terminateRangeTestRunnable!!,
                    RANGE_TEST_TERMINATION_DELAY
                )

                //Start range test
                runBlocking {
                    // The first request is sent right here, while the runnable posted to the main
                    // looper above sends another when it runs, so two requests start the test.
                    sendRangeTestCommand(
                        rangeTestListener,
                        rangeTestResponseMap,
                        xBeeBLEDevice,
                        coordinator,
                        this@channelFlow
                    )
                }
                // The answers arrive on the XBee's threads; terminateRangeTest closes the flow.
                awaitClose {
                    // Runs when the channel closes or the collector cancels; it stops all
                    // scheduled work, detaches the listener and closes the coordinator connection.
                    rangeTestRetryHandler.removeCallbacksAndMessages(null)
                    terminateRangeTestHandler.removeCallbacksAndMessages(null)
                    xBeeBLEDevice.removeUserDataRelayListener(rangeTestListener)
                    disconnectBLE(coordinator, xBeeBLEDevice)
                }

            } else {
                // As in discovery, a COMM_ERROR connection is closed and no event is sent; other
                // errors report RANGE_TEST_FAILED with 0.
                if (bleError == BleError.COMM_ERROR) {
                    Timber.i("RangeTest -  Retrying range test again because BLE connection to coordinator failed")
                    isConnectionFailed = true
                    disconnectBLE(coordinator, xBeeBLEDevice)
                }
                if (!isConnectionFailed) {
                    Timber.e("RangeTest -  Range test terminated due to BLE connection to coordinator failed")
                    send(Pair(RangeTestTask.RANGE_TEST_FAILED, 0))
                    close()
                }
            }

        } catch (e: XBeeException) {
            // An XBee exception ends the flow without any event to the collector.
            Timber.e("Range Test terminated due to ${e.localizedMessage}")
        }
    }

    /**
     * Checks if the RangeTest response is valid and logs its validity.
     * It also updates the response map accordingly.
     *
     * @param rangeTestResponseMap the map containing RangeTest responses
     * @param isStart flag to indicate if it's the starting response
     */
    fun checkAndSaveRangeTestResponse(
        rangeTestResponseMap: HashMap<String, HashSet<RangeTestResponse>>,
        isStart: Boolean = false
    ) {

        // Validity is decided by RangeTestUtils from the saved start and final maps, the current
        // round's map and the number of requests so far.
        val isValid = RangeTestUtils.isValidResponse(
            rangeTestStartResponseMap,
            rangeTestFinalResponseMap,
            rangeTestResponseMap,
            commandCounter
        )

        //Rollover condition check
        if (!isStart && isValid) {
            // A valid round updates the responses counted since the start snapshot and becomes the
            // latest accepted final map.
            rangeTestIntervalResponseMap = RangeTestUtils.getRangeTestResponseObjectInInterval(rangeTestStartResponseMap, rangeTestResponseMap)

            // The latest accepted round's map is kept as final; it refers to the listener's live
            // map, not a copy.
            rangeTestFinalResponseMap = rangeTestResponseMap

            Timber.i("Final response saved")
        } else {
            // An invalid round outside a start call is treated as a rollover: counts so far are
            // folded into the running total and all snapshots are reset, so counting begins again
            // from this round.
            if (!isStart) {
                Timber.i("Rollover happened")
                // this. is needed: it targets the running-total field, not the parameter of the
                // same name.
                this.rangeTestResponseMap =
                    RangeTestUtils.getCurrentRunningResponseObject(this.rangeTestResponseMap, rangeTestIntervalResponseMap)
                rangeTestIntervalResponseMap = null
                rangeTestFinalResponseMap = null
                rangeTestStartResponseMap = null
            }

            // forEach is inline, so this return leaves the whole method: if any response fails the
            // starting check, no start snapshot is saved and it stays null after a rollover.
            rangeTestResponseMap.forEach { (_, hashSet) ->
                hashSet.forEach {
                    if (!RangeTestUtils.isValidStartingResponse(it)) {
                        return
                    }
                    Timber.i("Valid starting response : $it")
                }
            }

            // A copy is saved so later changes to the listener's map do not alter the starting
            // point.
            rangeTestStartResponseMap = RangeTestUtils.cloneRangeTestResponseMap(rangeTestResponseMap)

            Timber.i("Starting response saved")
        }
    }

    /**
     * An answer counts as OK only when its Status parameter begins with "00"; a null packet or a
     * missing Status is FAILURE.
     */
    @SuppressLint("MissingPermission")
    fun getAtCommandResponse(xBeePacket: XBeePacket?): AtCommandResponse {
        return if (xBeePacket != null) {
            val parameters = xBeePacket.parameters
            if (parameters.containsKey("Status")) {
                val status = parameters["Status"]
                if (status?.startsWith("00") == true) {
                    AtCommandResponse.OK
                } else {
                    AtCommandResponse.FAILURE
                }
            } else {
                AtCommandResponse.FAILURE
            }
        } else {
            AtCommandResponse.FAILURE
        }
    }

    /**
     * Classifies a packet by its Frame type parameter; anything that matches neither code,
     * including a null packet, is read as an AT frame.
     */
    @SuppressLint("MissingPermission")
    fun getFrameType(xBeePacket: XBeePacket?): FrameType {
        return if (xBeePacket != null) {
            val parameters = xBeePacket.parameters
            if (parameters.containsKey("Frame type")) {
                val frameType = parameters["Frame type"]
                // The 88 code is checked before AD, so a value containing both is treated as AT.
                if (frameType?.contains("88") == true) {
                    FrameType.AT
                } else if (frameType?.contains("AD") == true) {
                    FrameType.USER_RELAY
                } else {
                    FrameType.AT
                }

            } else {
                FrameType.AT
            }
        } else {
            FrameType.AT
        }
    }

    /**
     * A relay answer counts as OK only when its Data parameter ends with "00"; a null packet or a
     * missing Data is FAILURE.
     */
    @SuppressLint("MissingPermission")
    fun getUserDataRelayResponse(xBeePacket: XBeePacket?): AtCommandResponse {
        return if (xBeePacket != null) {
            val parameters = xBeePacket.parameters
            if (parameters.containsKey("Data")) {
                val status = parameters["Data"]

                Timber.i("User Data relay Data : %s", status)

                if (status?.endsWith("00") == true) {
                    AtCommandResponse.OK
                } else {
                    AtCommandResponse.FAILURE
                }
            } else {
                AtCommandResponse.FAILURE
            }
        } else {
            AtCommandResponse.FAILURE
        }
    }

    /** Told of a step's outcome: the range test screen's handlers of the tasks. */
    fun interface RangeTestTaskUpdateListener {
        fun onTaskUpdate(task: RangeTestTask, data: Any?)
    }

    companion object {

        /**
         * The event kinds sent on all flows of this class; progress is the only one whose payload
         * is a percentage.
         */
        enum class RangeTestTask {
            SCAN_COMPLETE,
            SCAN_FAILED,
            DEVICE_DISCOVERY_COMPLETE,
            DEVICE_DISCOVERY_FAILED,
            ENVOY_DISCOVERY_FAILED,
            RANGE_TEST_COMPLETE,
            RANGE_TEST_FAILED,
            RANGE_TEST_PROGRESS_UPDATE,
            CONFIGURATION_COMPLETE,
            CONFIGURATION_FAILED,
            CONFIGURATION_ONGOING
        }

        /**
         * Status values returned by isNecessaryPermissionsGranted, one per check.
         */
        enum class PermissionStatus {
            LOCATION_PERMISSION_GRANTED,
            LOCATION_PERMISSION_DENIED,
            LOCATION_ENABLED,
            LOCATION_DISABLED,
            BLUETOOTH_ENABLED,
            BLUETOOTH_DISABLED,
            BLUETOOTH_NOT_SUPPORTED,
            BLUETOOTH_PERMISSION_GRANTED,
            BLUETOOTH_PERMISSION_DENIED,
            ALL_PERMISSIONS_GRANTED
        }

        /**
         * Connection or communication outcome paired with a null device or address; COMM_ERROR
         * makes discovery and the range test end without a failure event.
         */
        enum class BleError {
            AUTH_FAILED,
            CONN_ERROR,
            COMM_ERROR,
            ERROR
        }

        /**
         * The result of reading one AT or relay answer, which decides whether configuration
         * advances or resends.
         */
        enum class AtCommandResponse {
            OK,
            FAILURE
        }

        enum class FrameType {
            AT, //Frame type 88
            USER_RELAY //Frame type AD
        }

        /**
         * Byte codes sent as the first byte of user data relay messages, in request and response
         * pairs.
         */
        enum class BleCommands(val value: Byte) {
            GET_RESULTS_REQ(0x05.toByte()),
            GET_RESULTS_RSP(0x06.toByte()),
            RESET_DEVICE_REQ(0x07.toByte()),
            RESET_DEVICE_RSP(0x08.toByte()),
            DEVICE_DISCOVERY_REQ(0x09.toByte()),
            DEVICE_DISCOVERY_RSP(0x0A.toByte()),
            LINK_KEY_WRITE_REQ(0x0B.toByte()),
            LINK_KEY_WRITE_RSP(0x0C.toByte()),
            PAN_ID_WRITE_REQ(0x0D.toByte()),
            PAN_ID_WRITE_RSP(0x0E.toByte())
        }

        /**
         * The sixteen hexadecimal digits in order, so the index of a digit is the nibble value it
         * represents.
         */
        val hexArray = "0123456789ABCDEF".toCharArray()

        /** The Envoy's place (where the coordinator stands) is not counted as a discovered device. */
        const val ENVOY_PLACEMENT_INDEX = 0

        /** The hard limit of one range test run, after which it is terminated. */
        const val RANGE_TEST_TERMINATION_DELAY = Constants.TimeConstants.MINUTES_5

        /**
         * Compared by generateByteArray with the first three bytes of a candidate when exactly
         * three of its bytes are non-zero.
         */
        private val GLOBAL_LINK_KEY = byteArrayOf(1, 2, 3)

        /** The coordinator: the placement steps' Node 1, or the Envoy, which the range test screen marks coordinator. */
        private val COORDINATOR_TYPES = setOf(RangeTestDeviceTypeEnum.Node1, RangeTestDeviceTypeEnum.Envoy)

        /**
         * Created on first access through RangeTestManagerFactory and then reused, so all users of
         * instance share the flags, maps and handlers above.
         */
        val instance by lazy(RangeTestManagerFactory)

    }
}

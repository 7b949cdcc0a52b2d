/*
 * Runs the BLE provisioning flow for a set of devices. It checks location permission and Bluetooth
 * state, then scans for advertisements whose names contain a wanted serial number to learn their
 * MAC addresses. It then connects to each device, writes a PAN id frame built from
 * envoySerialNumber, confirms it by reading it back, and sends a freshly generated random link
 * key. One shared instance holds the device map keyed by serial number, the current Status and a
 * weak fragment reference, and every Status assignment is pushed to the StatusListener. Callers
 * run initManager first, forward permission and activity results, call startScan, and finally call
 * sendLinkKeysToEnsemble, which retries failing devices for up to three passes.
 */
package com.dalvaza.installer.utils.service

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.exceptions.BluetoothAuthenticationException
import com.digi.xbee.api.exceptions.XBeeException
import com.digi.xbee.api.models.UserDataRelayMessage
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.BuildConfig
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerial
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.toHexDecimalString
import java.lang.ref.WeakReference
import java.security.SecureRandom
import java.util.ConcurrentModificationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Singleton class
 * Should be registered to an activity or fragment[ie own Status.SCAN_STARTED <-> Status.SCAN_COMPLETE process]
 * */
class XBeeBLEManager private constructor() : XBeeBleCommunicationManager() {

    /**
     * Posted with a delay by startScan so a scan ends on its own after bleScanInterval
     * milliseconds; stopScan ignores it if the scan has already ended.
     */
    private val stopScanRunnable = Runnable {
        Timber.i("stopping BLE scan: status: $status")
        stopScan()
    }
    /**
     * Every assignment, even of the same value, logs and calls statusListener.onStatusUpdate, so
     * the listener sees each step; coroutine code sets it on the main dispatcher.
     */
    var status = Status.NOT_INITIATED
        set(value) {
            field = value
            Timber.i("XBEE status: $value")
            statusListener?.onStatusUpdate()
        }
    var statusListener: StatusListener? = null
    /**
     * Records whether the current permission check was for a scan, so onActivityResult and
     * onRequestPermissionsResult know whether to start scanning or only report
     * onAllPermissionGranted.
     */
    var isScanRequest = false
    /* Fragment reference */
    var fragmentReference: WeakReference<Fragment>? = null
    /**
     * Devices to provision, keyed by serial number; the scan callback fills in each entry's MAC
     * address, and sendLinkKeysToEnsemble writes link key, address and error into the same
     * objects.
     */
    private var concurrentEnsembleDevicesMap = ConcurrentHashMap<String, EnsembleDeviceSerial>()
    /**
     * The characters of this value become the payload of the PAN id frame built by getPanId.
     */
    var envoySerialNumber: String = ""
    /**
     * Scan duration in milliseconds before stopScanRunnable fires; replaced by initManager.
     */
    var bleScanInterval = 30000L

    /**
     * Counts finished send passes in sendLinkKeysToEnsemble; reset on success, after the third
     * failing pass and in initManager.
     */
    private var linkKeyRetryCount = 0
    /**
     * Read from developer preferences in initManager; when true, communicate waits SECONDS_25
     * after opening each device before sending anything.
     */
    private var forceCommsFailureDevMode = false
    private val scanHandler = Handler(Looper.getMainLooper())
    private val scanCallback = object : ScanCallback() {
        // Ignores results unless a scan is running, then matches the advertised name against each
        // wanted serial by substring. The first entry whose serial appears in the name gets this
        // device's MAC address, and the labelled return ends the search; a device without a name
        // is skipped for every entry.
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            Timber.i("New device detected $status")
            if (status != Status.SCAN_STARTED && status != Status.NEW_DEVICE_DETECTED) return

            result.device?.let { btDevice ->
                Timber.i("scan callback: ensemble device list: before iterating")
                run loop@{
                    concurrentEnsembleDevicesMap.values.onEach { ensembleDeviceSerial ->
                        val deviceName = btDevice.name ?: return@onEach
                        if (deviceName.contains(ensembleDeviceSerial.serialNumber).not()) return@onEach
                        ensembleDeviceSerial.macAddress = btDevice.address
                        return@loop
                    }
                }
                Timber.i("scan callback: ensemble device list: after iterating")
            }
        }
    }

    /**
     * Stops any running scan before resetting status, because stopScan only acts while status is a
     * scanning state. It then drops devices, listener, fragment and adapter so the singleton keeps
     * no stale references.
     */
    fun destroy() {
        stopScan()
        status = Status.NOT_INITIATED
        clearEnsembleDevices()
        statusListener = null
        fragmentReference = null
        bluetoothAdapter = null
    }

    /**
     * Call this function asap after UI loading completed
     */
    fun initManager(fragment: Fragment, listener: StatusListener, bleScanInterval: Long = 30000L) {
        // Must run before scanning or sending keys. It sets the adapter, falling back to the
        // system default when the fragment has no context or service, and the SecureRandom that
        // generateLinkKey needs; it also resets the device map, status and retry count.
        fragmentReference = WeakReference(fragment)
        this.bleScanInterval = bleScanInterval
        this.statusListener = listener
        secureRandomGenerator = SecureRandom.getInstance("SHA1PRNG")
        val bluetoothManager =
            fragment.context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        Timber.i("is ble manager null: ${bluetoothManager == null}")
        bluetoothAdapter = (bluetoothManager?.adapter) ?: BluetoothAdapter.getDefaultAdapter()
        clearEnsembleDevices()
        status = Status.INITIATED
        linkKeyRetryCount = 0
        // Without a context the dev-mode flag keeps its previous value.
        fragment.context?.let {
            forceCommsFailureDevMode =
                DevPreferencesManager.getInstance(it)?.forceCommFailure ?: false
        }
    }

    /**
     * Returns true only when location permission is granted and an enabled adapter exists, or, in
     * the dev flavor, when there is no adapter at all. Otherwise it sets the matching Status and,
     * where possible, starts the system request whose answer comes back through
     * onRequestPermissionsResult or onActivityResult. A missing fragment context resets status to
     * NOT_INITIATED.
     */
    fun isNecessaryPermissionsGranted(isScanRequest: Boolean): Boolean {

        /* As we are using the same status for provision and scan, need to validate
        for which request permission required and accordingly need to proceed.*/
        this.isScanRequest = isScanRequest

        Timber.i("Checking for the permission")
        val mFragment = fragmentReference?.get()
        val context = mFragment?.context

        if (context == null) {
            status = Status.NOT_INITIATED
            return false
        } /* No parent no need to proceed*/

        Timber.i("Checking for Location permission")
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Timber.i("Checking for Bluetooth Support")
            bluetoothAdapter.let { btAdapter ->
                when {
                    btAdapter == null -> {
                        Timber.i("Bluetooth not supported")
                        // In dev builds a missing adapter counts as success.
                        if (BuildConfig.FLAVOR == "dev") return true
                        status = Status.BLUETOOTH_NOT_SUPPORTED
                        return false
                    }
                    !btAdapter.isEnabled -> {
                        Timber.i("Bluetooth not enabled")
                        status = Status.BLUETOOTH_NOT_ENABLED
                        // Request code 101 is the value onActivityResult matches to continue the
                        // flow.
                        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        /* Starting Activity , need to handle onActivityResult in Fragment and call onActivityResult from here */
                        fragmentReference?.get()?.startActivityForResult(enableBtIntent, 101)
                        return false
                    }
                    else -> return true
                }
            }
        } else {
            Timber.i("Requesting Location permission")
            status = Status.LOCATION_PERMISSION_REQUESTED
            // The answer arrives in onRequestPermissionsResult under
            // LOCATION_PERMISSION_REQUEST_CODE.
            fragmentReference?.get()?.requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PermissionUtility.LOCATION_PERMISSION_REQUEST_CODE
            )
        }
        // Reached after a location permission request is started; the flow continues from the
        // result callback.
        return false
    }

    /**
     * To be called from Fragment of Activity requested the permission
     * Will send more granular steps in sequence
     * */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 101, the Bluetooth enable request sent above, is handled; other codes are
        // ignored.
        when (requestCode) {
            101 -> when (resultCode) {
                // On acceptance, a scan request goes through validateAndStartScan, which checks
                // permission and adapter state again; other requests are reported straight away.
                Activity.RESULT_OK -> if (isScanRequest) validateAndStartScan() else statusListener?.onAllPermissionGranted()
                else -> {
                    status = Status.BLUETOOTH_ACTION_REJECTED
                    statusListener?.onPermissionRejected()
                }
            }
        }
    }

    /**
     * To be called from Fragment of Activity requested the permission
     * Will send more granular steps in sequence
     * */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PermissionUtility.LOCATION_PERMISSION_REQUEST_CODE -> {
                // An empty grantResults array counts as a denial.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Timber.i("#permission: Permission assigned as granted for location")
                    // A non-scan request reruns the full check, which may now ask to enable
                    // Bluetooth before reporting all permissions granted.
                    if (isScanRequest) validateAndStartScan()
                    else if (isNecessaryPermissionsGranted(isScanRequest = false)) statusListener?.onAllPermissionGranted()
                } else {
                    Timber.i("#permission: Permission denied for location")
                    status = Status.LOCATION_PERMISSION_REJECTED
                    statusListener?.onPermissionRejected()
                }
            }
        }
    }

    /**
     * Starts the scan once location permission is granted and bluetooth is enabled
     * */
    fun validateAndStartScan() {
        // Without a fragment context nothing happens and status is left as it is.
        val context = fragmentReference?.get()?.context ?: return
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            && bluetoothAdapter?.isEnabled == true
        ) {
            // startScan runs the permission check again and records isScanRequest as true.
            if (isScanRequest) startScan()
            return
        }
        Timber.i("Waiting for other permission approval")
    }

    fun updateEnsembleDevicesToProvision(devices: List<EnsembleDeviceSerial>?) {
        Timber.i("updating ensemble devices to provision & size is: ${devices?.size}")
        // putIfAbsent keeps an existing entry for a serial number, so a MAC address or link key
        // already found survives a repeated update; a null list changes nothing.
        devices?.onEach { device ->
            this.concurrentEnsembleDevicesMap.putIfAbsent(device.serialNumber, device)
        }
    }

    /**
     * The devices argument is only logged, and the result is a snapshot of the internal map. If
     * the scan has finished or found a device and DeviceUtils reports every device ready, any
     * running scan is stopped first.
     */
    fun verifyDetectedBleDevices(devices: List<EnsembleDeviceSerial>?): List<EnsembleDeviceSerial> {
        Timber.i("Verifying Device $status ")
        Timber.i("ensemble devices size: ${ensembleDevices.size}")
        Timber.i("devices size: ${devices?.size}")
        if ((status == Status.SCAN_COMPLETE || status == Status.NEW_DEVICE_DETECTED)
            && DeviceUtils.isAllBleDevicesAreReadyForProvision(ensembleDevices).provisionStatus == true
        ) {
            stopScan()
        }
        Timber.i("return ensemble devices size: ${ensembleDevices.size}")
        Timber.i("Verification Complete")
        return ensembleDevices
    }

    /**
     * Replaces the map instead of clearing it, so a list obtained earlier from ensembleDevices
     * keeps its items.
     */
    fun clearEnsembleDevices() {
        this.concurrentEnsembleDevicesMap = ConcurrentHashMap()
    }

    /**
     * The getter copies the values into a new list, but its EnsembleDeviceSerial objects are the
     * ones held in the map, so changes to their fields are shared. The setter rebuilds the map by
     * serial number; with duplicate serials the last item wins.
     */
    var ensembleDevices: List<EnsembleDeviceSerial>
        get() = this.concurrentEnsembleDevicesMap.values.toList()
        set(value) {
            this.concurrentEnsembleDevicesMap = ConcurrentHashMap(value.associateBy { it.serialNumber })
        }

    /**
     * Will make sure the required permissions are already been approved and initiate the scan
     * NOTE: Make sure to validate isNecessaryPermissionsGranted method for permission approval
     * */
    fun startScan() {
        // Also records isScanRequest as true, and may start a permission or enable request instead
        // of scanning.
        if (!isNecessaryPermissionsGranted(true)) return

        Timber.i("====================================================================================================")
        Timber.i("Initiating the scan")
        Timber.i("====================================================================================================")

        try {
            // Removing the pending stop first leaves only one timer, so a repeated startScan
            // restarts the full interval instead of ending early.
            scanHandler.removeCallbacks(stopScanRunnable)
        } catch (e: Exception) {
            Timber.e(e)
            Timber.e("exception removing callback: $e")
        }
        scanHandler.postDelayed(stopScanRunnable, bleScanInterval)
        status = Status.SCAN_STARTED
        // With a null adapter or scanner the status still becomes SCAN_STARTED and no scan runs;
        // the timer still moves it to SCAN_COMPLETE.
        val scanner = bluetoothAdapter?.bluetoothLeScanner
        scanner?.startScan(scanCallback)
    }

    /**
     * Ensures the initiated ble scan will be stopped
     * */
    fun stopScan() {
        // Acting only while scanning makes repeated calls, and the delayed stopScanRunnable after
        // a manual stop, have no effect.
        if (status != Status.SCAN_STARTED && status != Status.NEW_DEVICE_DETECTED) return
        Timber.i("Scan complete")
        bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback)
        try {
            scanHandler.removeCallbacks(stopScanRunnable)
        } catch (e: Exception) {
            Timber.e(e)
        }

        status = Status.SCAN_COMPLETE
    }

    /**
     * The type byte that starts each user data relay frame sent to or read from the device: link
     * key frames use 1, PAN id writes use 7, and the read requests use 6 and 8.
     */
    enum class BleFrameTypes(val value: Byte) {
        BLE_FRAME_TYPE_NONE(0),
        BLE_FRAME_TYPE_LINK_KEY(1),
        BLE_FRAME_TYPE_RESET_DEV(2),
        BLE_FRAME_TYPE_RELAY_STATES(3),
        BLE_FRAME_TYPE_ZB_PAIRING_STATUS(4),
        BLE_FRAME_TYPE_ZB_COMMISSIONING_STATUS(5),
        BLE_FRAME_TYPE_ZB_READ_LINK_KEY(6),
        BLE_FRAME_TYPE_ZB_WRITE_ENVOY_SN(7),
        BLE_FRAME_TYPE_ZB_READ_ENVOY_SN(8),
        BLE_FRAME_TYPE_READ_SOLROVO_TELEM(9);

        companion object {
            /**
             * Linear search over the values; any byte with no matching entry maps to
             * BLE_FRAME_TYPE_NONE.
             */
            fun getFrameType(byteValue: Byte): BleFrameTypes {
                for (types in values()) {
                    if (types.value == byteValue) return types
                }
                return BLE_FRAME_TYPE_NONE
            }
        }
    }

    /**
     * Returns link key text, 64-bit address and error, in that order, and the first two are null
     * whenever the error is set. The whole exchange is bounded by the SECONDS_30 timeout; on
     * expiry the inner coroutine is cancelled, the device is closed if still open, and ERROR is
     * returned.
     */
    suspend fun communicateWithBLE(ensembleDeviceSerial: EnsembleDeviceSerial): Triple<String?, String?, BleError?> {
        val mFragment = fragmentReference?.get()
        val context = mFragment?.context
        if (mFragment == null || context == null) return Triple(
            null,
            null,
            BleError.ERROR
        )
        val device =
            XBeeBLEDevice(context.applicationContext, ensembleDeviceSerial.macAddress, "<XBEE_BLE_PASSWORD>")

        return withTimeoutOrNull(Constants.TimeConstants.SECONDS_30) {
            communicate(ensembleDeviceSerial, device)
        } ?: let {
            Timber.i("20 Seconds timer expired")
            if (device.isOpen) {
                Timber.i("Closing device connection as it is open")
                disconnectBLE(ensembleDeviceSerial, device)
            }
            Triple(null, null, BleError.ERROR)
        }
    }

    private suspend fun communicate(
        ensembleDeviceSerial: EnsembleDeviceSerial,
        xbeeDevice: XBeeBLEDevice
    ): Triple<String?, String?, BleError?> {

        val mFragment = fragmentReference?.get()
        if (mFragment?.context == null) {
            Timber.i("Context is null")
            return Triple(null, null, BleError.ERROR)
        }

        // Range extenders are reached through the MicroPython interface and other devices through
        // the serial interface; getPanIdFromE3 and checkPanIdAndLinkKey choose the same way.
        var xbli: XBeeLocalInterface = XBeeLocalInterface.SERIAL
        if (ensembleDeviceSerial.deviceType == DeviceType.EXTENDER.id) {
            xbli = XBeeLocalInterface.MICROPYTHON
        }
        Timber.i("communicateWithBLE xbeeLocalInterface - $xbli")

        try {
            // Failures to open are handled by the outer catch blocks, which return without calling
            // disconnectBLE.
            xbeeDevice.open()

            if (forceCommsFailureDevMode) {
                delay(Constants.TimeConstants.SECONDS_25)
            }

            // Each call makes a new key, so a device retried in a later pass gets a different key
            // from the earlier attempt.
            val linkKey = generateLinkKey()
            try {
                // The PAN id must be confirmed before the link key is sent. A mismatch closes the
                // connection and is reported as PAN_ID_MISMATCH, which sendLinkKeysToEnsemble then
                // skips on later passes.
                if (!sendAndVerifyPanId(xbeeDevice, xbli, ensembleDeviceSerial)) {
                    disconnectBLE(ensembleDeviceSerial, xbeeDevice)
                    return Triple(null, null, BleError.PAN_ID_MISMATCH)
                }
                // Blocks the thread for SECONDS_1 between the PAN id check and the link key frame.
                SystemClock.sleep(Constants.TimeConstants.SECONDS_1)
                xbeeDevice.sendUserDataRelay(xbli, linkKey)

                Timber.i("Disconnecting as link keys have been sent")
                // Power level and address are read while the connection is still open, before
                // disconnecting.
                val lkCodeStr = linkKey.toHexDecimalString()
                ensembleDeviceSerial.socValue = xbeeDevice.powerLevel.value.toInt()
                val xbeeAddress: String = xbeeDevice.get64BitAddress().toString()
                disconnectBLE(ensembleDeviceSerial, xbeeDevice)
                // The returned key drops the first four characters of the hex text;
                // checkPanIdAndLinkKey trims its read-back reply the same way before comparing.
                return Triple(
                    lkCodeStr.substring(4, lkCodeStr.length),
                    xbeeAddress,
                    null
                )
            } catch (e: XBeeException) {
                // Errors after the device is open close the connection and count as COMM_ERROR,
                // unlike open failures, which use the handlers below.
                Timber.e(e)
                Timber.i("Disconnecting as sending link key has failed")
                disconnectBLE(ensembleDeviceSerial, xbeeDevice)
                return Triple(null, null, BleError.COMM_ERROR)
            }
        } catch (e: BluetoothAuthenticationException) {
            /* Auth failed*/
            Timber.e(e)
            // Authentication failure is checked before the general XBee and catch-all handlers, so
            // it keeps its own error type.
            return Triple(null, null, BleError.AUTH_FAILED)
        } catch (e: XBeeException) {
            Timber.e(e)
            return Triple(null, null, BleError.CONN_ERROR)
        } catch (e: Exception) {
            Timber.e(e)
            return Triple(null, null, BleError.ERROR)
        }

    }

    /**
     * Runs one send pass on the IO dispatcher and sets every Status on the main thread. Devices
     * without a MAC address, with a link key already, or with a PAN id mismatch are skipped, so
     * later passes retry only the rest. After each pass the count grows by one: no new errors
     * gives PROCESS_COMPLETE, a third failing pass gives SENDING_LINK_KEY_FAILED, and otherwise
     * the method calls itself again. For example, errors on passes one and two and none on pass
     * three end as PROCESS_COMPLETE with the count reset to 0.
     */
    fun sendLinkKeysToEnsemble(devices: List<EnsembleDeviceSerial>) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                val ensembleDevices = verifyDetectedBleDevices(devices)
                // An empty device map fails the process at once.
                if (ensembleDevices.isEmpty()) {
                    withContext(Dispatchers.Main) { status = Status.SENDING_LINK_KEY_FAILED }
                    return@launch
                }
                withContext(Dispatchers.Main) { status = Status.SENDING_LINK_KEYS }

                val localBleErrors = mutableListOf<BleError>()
                try {
                    Timber.i("Started to send link keys $status")
                    ensembleDevices.onEach { device ->
                        Timber.i("Inside loop  ${device.serialNumber}")
                        if (device.macAddress == null || device.linkKey != null || device.bleError == BleError.PAN_ID_MISMATCH) return@onEach
                        // Writes the result into the shared device object, which clears bleError
                        // on success, and refreshes the listener after each device.
                        communicateWithBLE(ensembleDeviceSerial = device).let {
                            device.linkKey = it.first
                            device.xbeeAddress = it.second?.replace(":", "")
                            device.bleError = it.third
                            Timber.i("Link Key Error: %s", it.third)
                            it.third?.let { err -> localBleErrors.add(err) }
                            withContext(Dispatchers.Main) { statusListener?.onStatusUpdate() }
                        }
                    }
                    // Counted only when the pass finishes; a ConcurrentModificationException skips
                    // the increment.
                    linkKeyRetryCount++
                } catch (e: ConcurrentModificationException) {
                    Timber.e(e, "Concurrent Modification Encountered")
                }
                Timber.i("bleErrors: $localBleErrors")
                // A device that failed with PAN_ID_MISMATCH is skipped on the next pass and adds
                // no new error, so that pass can end as PROCESS_COMPLETE.
                when {
                    localBleErrors.isEmpty() -> {
                        linkKeyRetryCount = 0
                        withContext(Dispatchers.Main) { status = Status.PROCESS_COMPLETE }
                    }
                    linkKeyRetryCount == 3 -> {
                        linkKeyRetryCount = 0
                        withContext(Dispatchers.Main) {
                            status = Status.SENDING_LINK_KEY_FAILED
                        }
                    }
                    linkKeyRetryCount < 3 -> {
                        withContext(Dispatchers.Main) {
                            // Runs from the main dispatcher; the new pass launches its own IO
                            // coroutine and verifies the device list again.
                            sendLinkKeysToEnsemble(ensembleDevices)
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            Timber.e(exception.localizedMessage)
        }
    }

    /**
     * Close errors are logged and swallowed so the caller can still return its result.
     */
    private fun disconnectBLE(ensembleDeviceSerial: EnsembleDeviceSerial, xbeeDevice: XBeeBLEDevice) {
        try {
            xbeeDevice.close()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Repeats until a usable key is found. Each round draws 16 random bytes and frames them with
     * type 1 (link key) and length 16. A key made only of 0x00 or only of 0xFF is rejected, and a
     * key with exactly 13 zero bytes is rejected when its first bytes equal GLOBAL_LINK_KEY. For
     * example, 16 bytes of 0xFF raise isFFFound to 16 and force a new draw. Needs
     * secureRandomGenerator from initManager.
     */
    private fun generateLinkKey() = run {
        Timber.i("Generating Link Key")
        var checkStatusForLinkKey = false
        var linkKey = ByteArray(18)
        do {
            /* 16 random key bytes */
            val data = ByteArray(16)
            secureRandomGenerator.nextBytes(data)

            /* 18 bytes frame: type, length and the 16 key bytes */
            linkKey = ByteArray(18)
            linkKey[0] = 1
            linkKey[1] = 16
            var n = 2
            var isZeroFound = 0
            var isFFFound = 0
            // Counts 0x00 and 0xFF bytes while copying the random bytes after the two header
            // bytes.
            data.onEach { b ->
                if (b == 0x00.toByte()) isZeroFound++ else if (b == 0xFF.toByte()) isFFFound++
                linkKey[n++] = b
            }

            checkStatusForLinkKey = when {
                /* All zero or all 0xFF key */
                isZeroFound == 16 || isFFFound == 16 -> false

                isZeroFound == 13 -> {
                    /* 13 zero bytes: reject a key that starts with the global link key */
                    var isWelknownCaseFound = true
                    var i = 0
                    GLOBAL_LINK_KEY.forEach {
                        // return@forEach only moves to the next byte, but once the flag is false
                        // it stays false, so the result is the same as stopping.
                        if (data[i++] != it) {
                            isWelknownCaseFound = false
                            return@forEach
                        }
                    }
                    !isWelknownCaseFound /* Link Key is not equal to global link key */
                }
                else -> true
            }
            Timber.i(
                "Generated Link Key - ".plus(
                    if (checkStatusForLinkKey) "Valid" else "Invalid, Generating New Key..."
                )
            )
        } while (checkStatusForLinkKey.not())

        linkKey
    }

    /**
     * Pan id frame: control byte, length and the envoy serial number characters
     * */
    private fun getPanId() = run {
        // A fixed 14-byte frame: type byte 7 matches BLE_FRAME_TYPE_ZB_WRITE_ENVOY_SN and the
        // second byte holds the length, leaving room for 12 serial characters. A shorter serial
        // leaves zero bytes at the end; for example, a 10-character serial fills bytes 2 to 11 and
        // leaves bytes 12 and 13 at zero.
        val panId = ByteArray(14)
        var i = 0
        panId[i++] = 7
        panId[i++] = envoySerialNumber.length.toByte()
        envoySerialNumber.forEach {
            // Each character is stored as the low eight bits of its UTF-16 code.
            panId[i++] = it.code.toByte()
        }
        Timber.i("Pan ByteArray")
        panId
    }

    /**
     * Permission, scan and link key steps reported through status and
     * StatusListener.onStatusUpdate.
     */
    enum class Status {
        NOT_INITIATED,
        INITIATED,
        BLUETOOTH_NOT_SUPPORTED,
        LOCATION_PERMISSION_REQUESTED,
        LOCATION_PERMISSION_REJECTED,
        BLUETOOTH_NOT_ENABLED,
        BLUETOOTH_ACTION_REJECTED,
        SCAN_STARTED,
        NEW_DEVICE_DETECTED,
        SCAN_COMPLETE,
        SENDING_LINK_KEYS,
        SENDING_LINK_KEY_FAILED,
        PROCESS_COMPLETE,
    }

    interface StatusListener {
        /** When all the required permissions and setup has been done for the bluetooth connection
         * require by the XBEE
         * This method can be used by the Fragment or Activity implementing the ble setup
         * */
        fun onAllPermissionGranted()

        /**
         * When user rejected any of the required permission for XBEE BLE Communication
         * thus service down
         * */
        fun onPermissionRejected()

        /**
         * Called whenever the status changes
         * */
        fun onStatusUpdate()
    }

    /**
     * Per-device outcome stored on EnsembleDeviceSerial.bleError; null there means the last
     * attempt succeeded.
     */
    enum class BleError {
        AUTH_FAILED,
        CONN_ERROR,
        COMM_ERROR,
        PAN_ID_MISMATCH,
        ERROR
    }

    @Throws(XBeeException::class)
    private suspend fun sendAndVerifyPanId(
        xbeeDevice: XBeeBLEDevice,
        xbeeLocalInterface: XBeeLocalInterface,
        ensembleDeviceSerial: EnsembleDeviceSerial
    ): Boolean {
        // The hex text of the frame sent is kept to compare with each read-back reply.
        val frameId = getPanId()
        val frame1Str = frameId.toList().toByteArray().toHexDecimalString()
        val verificationMaxTried = 4
        // Up to four rounds of write, a one-second wait, then read back; the first matching reply
        // returns true.
        for (i in 0 until verificationMaxTried) {
            Timber.i("#$i Sending pan id for ${ensembleDeviceSerial.serialNumber}")
            xbeeDevice.sendUserDataRelay(xbeeLocalInterface, frameId)
            // don't remove delay , this operation needed
            delay(Constants.TimeConstants.SECONDS_1)
            // Suspends until a READ_ENVOY_SN reply arrives; without one it waits until the outer
            // timeout cancels it.
            val response = getPanIdFromE3(xbeeDevice, ensembleDeviceSerial)
            Timber.i("#$i read pan id for ${ensembleDeviceSerial.serialNumber}: $response " +
                    "deviceType ${ensembleDeviceSerial.deviceType}")
            // Range extenders pass after the first write and read, whatever the reply.
            if (ensembleDeviceSerial.deviceType == DeviceType.EXTENDER.id) {
                Timber.i("skipping pan id verification for Range Extender")
                return true
            }
            // The first two characters of each hex text are skipped before comparing, since the
            // frame sent starts with type 7 while the reply starts with type 8; a null reply never
            // matches.
            if (frame1Str.substring(2) == response?.substring(2)) {
                Timber.i("#$i verification success for ${ensembleDeviceSerial.serialNumber}")
                return true
            }
        }
        Timber.i("verification failed for ${ensembleDeviceSerial.serialNumber}")
        return false
    }

    /**
     * Requests the envoy serial number stored on the device and waits for the reply
     * */
    private suspend fun getPanIdFromE3(
        xbeeDevice: XBeeBLEDevice,
        ensembleDeviceSerial: EnsembleDeviceSerial
    ): String? {
        var xbli: XBeeLocalInterface = XBeeLocalInterface.SERIAL
        if (ensembleDeviceSerial.deviceType == DeviceType.EXTENDER.id) {
            xbli = XBeeLocalInterface.MICROPYTHON
        }
        // The continuation is resumed from the relay listener, or with null on a send error; the
        // isActive checks prevent a second resume when more matching frames arrive.
        return suspendCancellableCoroutine { cont ->
            try {
                xbeeDevice.sendUserDataRelay(
                    xbli,
                    byteArrayOf(
                        BleFrameTypes.BLE_FRAME_TYPE_ZB_READ_ENVOY_SN.value,
                        BleFrameTypes.BLE_FRAME_TYPE_NONE.value
                    )
                )
                // Frames of other types are ignored, as are replies of two bytes or fewer, which
                // parse as NONE.
                xbeeDevice.addUserDataRelayListener object1@{ userDataRelayMessage ->
                    val (frameType, response) = parseUserDataRelayResponse(userDataRelayMessage)
                    Timber.i(
                        """
                        getPanIdFromE3 response:
                        frameType: $frameType
                        data: $response
                    """.trimIndent()
                    )
                    when (frameType) {
                        BleFrameTypes.BLE_FRAME_TYPE_ZB_READ_ENVOY_SN -> {
                            if (cont.isActive) cont.resume(response)
                        }
                        else -> {
                            // do nothing
                        }
                    }

                    return@object1
                }
            } catch (e: XBeeException) {
                Timber.e(e)
                if (cont.isActive) cont.resume(null)
            }
        }
    }

    /**
     * A reply needs more than two bytes to count, and the returned text is the whole frame in hex,
     * including the type byte. Empty or short data gives NONE and null, which the listeners
     * ignore.
     */
    private fun parseUserDataRelayResponse(userDataRelayMessage: UserDataRelayMessage): Pair<BleFrameTypes, String?> {
        val userDataRelayData = userDataRelayMessage.data
        if (userDataRelayData.isNotEmpty()) {
            val frameType = BleFrameTypes.getFrameType(userDataRelayData[0])
            if (userDataRelayData.size > 2) {
                val dataBytes = userDataRelayData.toList()
                return Pair(frameType, dataBytes.toByteArray().toHexDecimalString())
            }
        }
        return Pair(BleFrameTypes.BLE_FRAME_TYPE_NONE, null)
    }

    /**
     * Reads the link key from the device and compares it with the expected one.
     * Resolves false only on a mismatch, otherwise true
     */
    suspend fun checkPanIdAndLinkKey(ensembleDeviceSerial: EnsembleDeviceSerial) = suspendCoroutine<Boolean> { cont ->

        val context = fragmentReference?.get()?.context
        // Without a context the check passes, as if the device could not be reached.
        if (context == null) {
            cont.resume(true)
            return@suspendCoroutine  // scenario is as if no ble is enabled
        }

        var xbli: XBeeLocalInterface = XBeeLocalInterface.SERIAL
        if (ensembleDeviceSerial.deviceType == DeviceType.EXTENDER.id) {
            xbli = XBeeLocalInterface.MICROPYTHON
        }
        Timber.i("communicateWithBLE xbeeLocalInterface - $xbli")

        val device = XBeeBLEDevice(
            context.applicationContext,
            ensembleDeviceSerial.macAddress,
            "<XBEE_BLE_PASSWORD>"
        )

        try {
            device.open()
            var linkKeyFromE3 : String? = null
            // The expected value is the link key stored by sendLinkKeysToEnsemble, which is
            // already trimmed of its first four characters.
            val linkKeyFromServer = ensembleDeviceSerial.linkKey
            var isLinkKeyDidNotMatchFound = false
            try {
                device.sendUserDataRelay(
                    xbli,
                    byteArrayOf(
                        BleFrameTypes.BLE_FRAME_TYPE_ZB_READ_LINK_KEY.value,
                        BleFrameTypes.BLE_FRAME_TYPE_NONE.value
                    )
                )
                // A READ_LINK_KEY reply whose text after the first four characters differs from
                // the stored key closes the device and resolves false.
                device.addUserDataRelayListener object1@{ userDataRelayMessage ->
                    val (frameType, response) = parseUserDataRelayResponse(userDataRelayMessage)
                    when (frameType) {
                        BleFrameTypes.BLE_FRAME_TYPE_ZB_READ_LINK_KEY -> {
                            linkKeyFromE3 = response
                            if (response?.substring(4) != linkKeyFromServer) {
                                Timber.i("Link Key mismatch")
                                disconnectBLE(ensembleDeviceSerial, device)
                                isLinkKeyDidNotMatchFound = true
                                cont.resume(false)
                            }
                        }
                        else -> {
                            // do nothing
                        }
                    }
                    return@object1
                }
                // Blocks the calling thread for five seconds to give the reply time to arrive; if
                // no mismatch was seen by then, the device is closed and the result is true.
                SystemClock.sleep(5000)

                if (!isLinkKeyDidNotMatchFound) {
                    Timber.i("Disconnecting from device %s, no mismatch", ensembleDeviceSerial.serialNumber)
                    disconnectBLE(ensembleDeviceSerial, device)
                    cont.resume(true)
                }
            } catch (e: XBeeException) {
                Timber.e(e)
                // Send errors, like open and other failures below, resolve true, so only a
                // confirmed mismatch yields false.
                disconnectBLE(ensembleDeviceSerial, device)
                cont.resume(true)
            }
        } catch (e: BluetoothAuthenticationException) {
            Timber.e(e)
            cont.resume(true)
        } catch (e: XBeeException) {
            Timber.e(e)
            cont.resume(true)
        } catch (e: Exception) {
            Timber.e(e)
            cont.resume(true)
        }
    }

    /**
     * These three helpers set status and therefore also notify the listener.
     */
    private fun setProcessComplete() {
        status = Status.PROCESS_COMPLETE
    }

    private fun setSendingLinkKeys() {
        status = Status.SENDING_LINK_KEYS
    }

    private fun setSendingLinkKeyFailed() {
        status = Status.SENDING_LINK_KEY_FAILED
    }

    /**
     * Shows which devices failed to receive link keys and retries sending them after a short delay.
     */
    private fun showRetryToastAndSchedule(): Boolean {
        // Counts devices whose last attempt left a bleError and shows the plural message with that
        // count, followed by the retry text.
        fragmentReference?.get()?.activity?.apply {
            with(getInstance()) {
                val failedDevicesList = ensembleDevices.filter { it.bleError != null }
                val failedDevices = failedDevicesList.size
                val failedSerialNumbersList = mutableListOf<String?>()
                failedDevicesList.forEach {
                    failedSerialNumbersList.add(it.serialNumber)
                }
                val failedDeviceSerialNumbersString = resources?.getQuantityString(
                    R.plurals.provision_communications_failed, failedDevices, failedDevices
                )

                val abortMessage =
                    "${failedDeviceSerialNumbersString?.plus(" ")}${getString(R.string.envoy_provision_retry_toast)}"
                Utility.showToastAnywhere(
                    applicationContext,
                    abortMessage,
                    Toast.LENGTH_SHORT
                )
            }
        }

        // Returns whether the retry was posted; after SECONDS_1 it runs a new send pass on the
        // main thread with the device list at that time.
        return Handler(Looper.getMainLooper()).postDelayed(
            { sendLinkKeysToEnsemble(ensembleDevices) }, Constants.TimeConstants.SECONDS_1
        )
    }

    companion object {
        /**
         * Compared with the first bytes of a generated key in generateLinkKey.
         */
        private val GLOBAL_LINK_KEY = byteArrayOf(0x00, 0x00, 0x00) /* placeholder */

        /**
         * Created on first use by lazy, which is synchronized by default, so all callers share one
         * instance.
         */
        private val sharedInstance: XBeeBLEManager by lazy { XBeeBLEManager() }

        @JvmStatic
        fun getInstance(): XBeeBLEManager = sharedInstance
    }
}

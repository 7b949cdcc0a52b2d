/*
 * Coordinates a range test for a selected system and publishes every stage through the LiveData
 * fields, which screens observe. Systems come from the server when online and from local storage
 * otherwise. Requested devices are kept in the database. The device work runs in order: permission
 * check, scan, configuration, discovery with retries, then the test. Each stage hands its results
 * back through callbacks or flow collectors that receive this repo. A finished result is always
 * written to the database first and deleted only after the server accepts it. Background work
 * switches to Dispatchers.Main before setting LiveData values, because LiveData.setValue must run
 * on the main thread.
 */
package com.dalvaza.installer.view.support.rangetest

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Discovery
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestResponsePair
import com.dalvaza.installer.model.data.RangeTestResult
import com.dalvaza.installer.model.data.RangeTestResultPayload
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.service.RangeTestManager
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.base.BaseRepo
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Call
import timber.log.Timber
import java.util.Date
import java.util.HashSet

class RangeTestRepo(private val context: Context) : BaseRepo() {

    /**
     * Kept so that the next getSystems call can cancel a request still in flight before the
     * reference is overwritten.
     */
    private var systemsCall: Call<SystemsListData>? = null
    val availableDevices = MutableLiveData<ArrayList<RangeTestDevice>>()
    val requestedDevices = MutableLiveData<ArrayList<RangeTestDevice>>()
    val connectedDevices = MutableLiveData<ArrayList<RangeTestDevice>>()
    val scannedDevices = MutableLiveData<HashSet<RangeTestDevice>>()
    val systemsListData = MutableLiveData<SystemsListData>()
    val apiError = MutableLiveData<String>()
    val renamed: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val isConfigured: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val isRangeTestSavedLocally = MutableLiveData<Boolean>()
    val isRangeTestSaved = MutableLiveData<Boolean?>()
    val isDeviceDisconnected = MutableLiveData<Boolean?>()
    val isDevicesSavedToDb = MutableLiveData<Boolean?>()
    val blePermissionStatus = MutableLiveData<RangeTestManager.Companion.PermissionStatus?>()
    val scanStatus = MutableLiveData<Boolean?>()
    val configuringDevice = MutableLiveData<RangeTestDevice?>()
    val rangeTestTask = MutableLiveData<RangeTestManager.Companion.RangeTestTask?>()
    val rangeTestProgress = MutableLiveData<Int?>()
    val currentStep = MutableLiveData<Int>()

    /**
     * Set only through updateRangeTestStopProcess, which also tells the manager to stop when the
     * value is true.
     */
    var isRangeTestProcessStopped = false

    /**
     * Logic to fetch systems list from server and local storage
     */
    fun getSystems(context: Context?, search: String?, loadMore: Boolean, stage: String) {
        isLoading().value = true
        context?.let {
            DatabaseHelper.getInstance(context)
            if (NetworkUtility.isDeviceOnLine(context)) {
                var offset: String? = null
                if (loadMore) {
                    // When loading more, the offset is the previous page's next value, or stays
                    // null if that is null or empty. For example, next "20" gives offset "20",
                    // while next "" requests the first page again.
                    systemsListData.value?.next.takeIf { !it.isNullOrEmpty() }.also { offset = it }
                }
                context.let { cxt ->
                    systemsCall?.cancel()
                    // An empty or null search is sent as null, so the server is not asked to
                    // filter by an empty string.
                    systemsCall = OAuth2ApiClientHelper.getInstance(cxt)?.getSystemsListing(
                        if (TextUtils.isEmpty(search)) null else search, stage, offset
                    )
                    // The callback receives the same search, page and stage arguments along with
                    // this repo, so it can publish into systemsListData.
                    systemsCall?.enqueue(RangeTestRepoSystemsCallback(context = context, search = search, loadMore = loadMore, stage = stage, repo = this))
                }
            } else {
                // Offline, the systems are read from local storage on the IO dispatcher instead of
                // calling the server.
                CoroutineScope(Dispatchers.IO).launch {
                    fetchLocalSystems(context, search, loadMore, stage, repo = this@RangeTestRepo)
                }
            }
        }
    }


    /**
     * All database work in these three methods runs on a new IO coroutine. The helpers they call
     * report back through this repo.
     */
    fun getRequestedDevice(databaseHelper: DatabaseHelper) {
        CoroutineScope(Dispatchers.IO).launch {
            loadRequestedDevices(databaseHelper, this@RangeTestRepo)
        }
    }
    fun addRequestedDevices(databaseHelper: DatabaseHelper, devices: List<RangeTestDevice>) {
        CoroutineScope(Dispatchers.IO).launch {
            AddRequestedDevicesTask(this@RangeTestRepo, devices, databaseHelper).run()
        }
    }

    fun deleteRequestedDevice(databaseHelper: DatabaseHelper, device: RangeTestDevice) {
        CoroutineScope(Dispatchers.IO).launch {
            DeleteRequestedDeviceTask(databaseHelper, device, this@RangeTestRepo).run()
        }
    }

    /**
     * Saves the result locally before any upload, so it survives a failed or skipped upload. The
     * insert runs on the caller's thread. Online, success sets isRangeTestSaved and deletes the
     * local row. An error sets isRangeTestSavedLocally and keeps the row. Offline, only
     * isRangeTestSavedLocally is set.
     */
    fun assignRangeTestResult(
        context: Context,
        rangeTestResponse: List<RangeTestResponsePair>,
        date: Date,
        system: EnSystem
    ) {
        val rtPayload = RangeTestResultPayload.get(rangeTestResponse, date)

        val database = DatabaseHelper.getInstance(context)
        val rangeTestResultDao = database?.rangeTestResultDao()
        val rangeTestResult = RangeTestResult(
            system.systemId,
            Gson().toJson(rtPayload)
        )
        rangeTestResultDao?.insert(rangeTestResult)
        // Clears the cached systems list, so a later getSystems with loadMore has no next offset
        // to continue from.
        resetSystemDataValue()

        if (NetworkUtility.isDeviceOnLine(context)) {
            val call = OAuth2ApiClientHelper.getInstance(context)?.updateRangeTest(
                system.systemId, rtPayload
            )

            call?.enqueue(object : ApiCallback<ResponseBody>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    isRangeTestSavedLocally.value = true
                    Timber.i("Range Test Data Update Failed")
                }

                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    Timber.i("Range Test Data Updated")
                    isRangeTestSaved.value = true
                    rangeTestResultDao?.delete(rangeTestResult)
                }
            })
        } else {
            isRangeTestSavedLocally.value = true
        }
    }

    /**
     * If everything is granted, ALL_PERMISSIONS_GRANTED is published and a loading message is
     * shown. Otherwise the four positive statuses are skipped, and the first other status is
     * published and loading is cleared. If granted is false but every status is positive, nothing
     * is published.
     */
    fun checkBlueToothPermissions() {

        val (granted, status) = RangeTestManager.instance.isNecessaryPermissionsGranted(context)
        if (granted) {

            blePermissionStatus.value = RangeTestManager.Companion.PermissionStatus.ALL_PERMISSIONS_GRANTED
            setLoading(context.getString(R.string.loading))
        } else {
            status.forEach {
                when (it) {
                    RangeTestManager.Companion.PermissionStatus.LOCATION_PERMISSION_GRANTED,
                    RangeTestManager.Companion.PermissionStatus.LOCATION_ENABLED,
                    RangeTestManager.Companion.PermissionStatus.BLUETOOTH_ENABLED,
                    RangeTestManager.Companion.PermissionStatus.BLUETOOTH_PERMISSION_GRANTED -> return@forEach
                    else -> {
                        blePermissionStatus.value = it
                        setLoading()
                        // This is a non-local return from checkBlueToothPermissions itself, so
                        // only the first failing status is reported.
                        return
                    }
                }
            }
        }
    }

    suspend fun scanDevices() {
        // A true scanStatus marks a scan in progress, so a second call returns at once instead of
        // starting another scan.
        if (scanStatus.value == true) return
        withContext(Dispatchers.Main) {
            scanStatus.value = true
        }
        // With no requested devices the scan is skipped and scanStatus is cleared, so a later call
        // can scan again.
        val currentRequestedDevices = requestedDevices.value ?: run {
            withContext(Dispatchers.Main) {
                scanStatus.value = null
            }
            return
        }
        val scan =
            RangeTestManager.instance.scanDevices(context, 5000, currentRequestedDevices)
        // Only the second element of the scan result is used, and it goes to scanDevicesResult on
        // the main thread.
        val scannedDevices = scan.second
        withContext(Dispatchers.Main) {
            scanDevicesResult(scannedDevices, currentRequestedDevices, this@RangeTestRepo)
        }
    }

    suspend fun handleDiscoveryRetry(retryCount: Int, discoveredDevicesCount: Int, selectedDevices: ArrayList<RangeTestDevice>, isEnvoyConnectionFailure: Boolean = false) {
        // discoverDevices starts at retryCount 1, so discovery runs at most three times (counts 1,
        // 2 and 3). After the third failure, 3 < 3 is false and discoveryRetry reports the device
        // count from the last attempt.
        if (retryCount < 3) {
            discoverDevices(selectedDevices, retryCount + 1)
        } else {
            withContext(Dispatchers.Main) {
                discoveryRetry(discoveredDevicesCount, repo = this@RangeTestRepo, isEnvoyConnectionFailure)
            }
        }
    }

    suspend fun handleDiscoverySuccess(retryCount: Int, selectedDevices: ArrayList<RangeTestDevice>, discoveredDevices: List<Discovery>?) {
        Timber.i("Discovery Complete")
        // A selected device counts only if its isCoordinator is exactly false and its uppercased
        // xBeeMacAddress equals some discovery's macAddress. The discovery side is compared as it
        // arrives. A null discovery list matches nothing.
        val validDevices = ArrayList<RangeTestDevice>().apply {
            selectedDevices.forEach { device ->
                if (device?.isCoordinator == false && discoveredDevices?.any { discovery -> discovery.macAddress == device.xBeeMacAddress?.toUpCase() } == true) {
                    add(device)
                }
            }
        }
        Timber.i("Discovery Count ${validDevices.size}")
        Timber.i("Selected Devices Count ${selectedDevices.size - 1}")
        // every selected device except the coordinator has to be discovered
        if (validDevices.size == selectedDevices.size - 1) {
            withContext(Dispatchers.Main) {
                rangeTestTask.value = RangeTestManager.Companion.RangeTestTask.DEVICE_DISCOVERY_COMPLETE
            }
            return
        }
        handleDiscoveryRetry(retryCount, discoveredDevices?.size ?: 0, selectedDevices)
    }

    /**
     * Setting the value to itself makes observers fire after a list was changed in place. Like any
     * setValue, it must be called on the main thread.
     */
    fun <T> MutableLiveData<T>.notifyObserver() {
        this.value = this.value
    }

    fun resetSystemDataValue() {
        systemsListData.value = null
    }

    suspend fun configureDevices(selectedDevices: ArrayList<RangeTestDevice>) {
        Timber.i("Start Range Test Configuration")
        val devices = ArrayList<RangeTestDevice>()
        // Only devices with both deviceName and macAddress are configured. The coordinator is not
        // filtered out here.
        selectedDevices.forEach { device ->
            if (device?.deviceName != null && device.macAddress != null) {
                Timber.i("Added to configure devices list: %s", device.deviceName)
                devices.add(device)
            }
        }
        // This suspends until the configuration flow completes, and ConfigureDevicesCollector
        // handles each emitted value.
        RangeTestManager.instance.configureRangeTestDevices(context, rangeTestDeviceList = devices
        ).collect(ConfigureDevicesCollector(repo = this@RangeTestRepo))
    }

    suspend fun discoverDevices(selectedDevices: ArrayList<RangeTestDevice>, retryCount: Int = 1) {
        Timber.i("Start Discovery")
        val devices = ArrayList<RangeTestDevice>()
        selectedDevices.forEach { device ->
            if (device?.deviceName != null && device.macAddress != null) {
                devices.add(device)
            }
        }
        // Each emission goes to DiscoverDevicesCollector, which holds retryCount and the full
        // unfiltered selectedDevices for the success and retry handling.
        RangeTestManager.instance.discoverRangeTestDevices(context, devices)
            .collect(DiscoverDevicesCollector(this, retryCount, selectedDevices))
    }

    suspend fun updateRequestedDevice(
        databaseHelper: DatabaseHelper,
        device: RangeTestDevice,
        previousDevice: RangeTestDevice
    ) {
        Timber.i("Previous Device to be deleted is %s : %s", previousDevice.deviceName, previousDevice.serialNumber)
        Timber.i("Device to be updated is %s : %s", device.deviceName, device.serialNumber)
        // The old row is deleted before the new one is inserted, so the edited device replaces its
        // previous record.
        databaseHelper.rangeTestDao().delete(previousDevice)
        databaseHelper.rangeTestDao().insert(device)
        withContext(Dispatchers.Main) {
            // The requestedDevices list is updated through updateRequestedDeviceResult on the main
            // thread, after both database writes are done.
            updateRequestedDeviceResult(previousDevice, repo = this@RangeTestRepo, device)
        }
    }

    fun updateStep(stepCount: Int) {
        currentStep.value = stepCount
    }

    suspend fun performRangeTest(selectedDevices: ArrayList<RangeTestDevice>) {
        val devices = ArrayList<RangeTestDevice>()
        // The same name-and-MAC filter as configuration and discovery is applied before the test
        // starts.
        selectedDevices.forEach {
            if (it?.deviceName != null && it.macAddress != null) {
                devices.add(it)
            }
        }
        // PerformRangeTestCollector receives every emission from the test flow until the flow
        // completes.
        RangeTestManager.instance
            .performRangeTest(context, rangeTestDeviceList = devices).collect(PerformRangeTestCollector(this))
    }

    fun updateRangeTestStopProcess(value: Boolean) {
        isRangeTestProcessStopped = value
        // Passing false only clears the flag and does not restart anything in the manager.
        if (value) RangeTestManager.instance.stopProcess()
    }

    fun reset() {
        // Clears the lists in place, without notifying observers of availableDevices.
        connectedDevices.value?.clear()
        availableDevices.value?.clear()
        // Flags and stage values are reset to false or null for a new run. requestedDevices,
        // scannedDevices and systemsListData are left as they are. This must run on the main
        // thread.
        isRangeTestSavedLocally.value = false
        isRangeTestSaved.value = false
        isConfigured.value = false
        blePermissionStatus.value = null
        scanStatus.value = null
        configuringDevice.value = null
        rangeTestTask.value = null
        currentStep.value = null
    }
}

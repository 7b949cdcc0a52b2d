package com.dalvaza.installer.view.support.rangetest

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceConnection
import com.dalvaza.installer.model.data.RangeTestResponsePair
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.service.RangeTestManager
import com.dalvaza.installer.view.base.BaseViewModel
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RangeTestViewModel(application: Application) :
    BaseViewModel<RangeTestRepo>(application, RangeTestRepo(application.applicationContext)) {

    /**
     * The live data fields below are the repository's own objects, not copies, so a value posted
     * by the repository reaches observers of this view model directly.
     */
    val repo = repository

    val requestedBleDevices = repo.requestedDevices
    val connectedBleDevices = repo.connectedDevices
    val availableBleDevices = repo.availableDevices
    val renamed = repo.renamed

    val isConfigured = repo.isConfigured
    val systemsListData = repo.systemsListData
    val apiError = repo.apiError
    val isRangeTestSavedLocally = repo.isRangeTestSavedLocally
    val isRangeTestSaved = repo.isRangeTestSaved
    val isDeviceDisconnected = repo.isDeviceDisconnected
    val isDevicesSavedToDb = repo.isDevicesSavedToDb
    val blePermissionStatus = repo.blePermissionStatus
    val scanStatus = repo.scanStatus
    val scannedDevices = repo.scannedDevices
    val configuringDevice = repo.configuringDevice
    val rangeTestTask = repo.rangeTestTask
    val rangeTestProgress = repo.rangeTestProgress
    val currentStep = repo.currentStep

    private var rangeTestJob: Job? = null
    private var discoverJob: Job? = null
    private var configureJob: Job? = null
    private var scanJob: Job? = null

    /** Calls the add-device screen's save has started through [addDevices]. */
    var ongoingNetworkCalls = 0

    /** Stores an edited device among the requested devices. */
    fun addDevices(device: RangeTestDevice) {
        repo.addRequestedDevices(DatabaseHelper.getInstance(getApplication<Application>()), listOf(device))
    }

    /** Adds the device to the list of the given connection, once; an available device already connected stays out. */
    fun addDevice(device: RangeTestDevice, connection: RangeTestDeviceConnection) {
        val list = if (connection == RangeTestDeviceConnection.CONNECTED) repo.connectedDevices else repo.availableDevices
        val devices = list.value ?: arrayListOf()
        if (connection == RangeTestDeviceConnection.REQUESTED || device in devices ||
            (connection == RangeTestDeviceConnection.AVAILABLE && repo.connectedDevices.value?.contains(device) == true)) return
        devices.add(device)
        list.value = devices
    }

    /** Removes the device from the list of the given connection. */
    fun removeDevice(device: RangeTestDevice, connection: RangeTestDeviceConnection) {
        val list = when (connection) {
            RangeTestDeviceConnection.REQUESTED -> repo.requestedDevices
            RangeTestDeviceConnection.CONNECTED -> repo.connectedDevices
            RangeTestDeviceConnection.AVAILABLE -> repo.availableDevices
        }
        list.value?.remove(device)
        repo.run { list.notifyObserver() }
    }

    /**
     * Get the current value of configuration step
     */
    fun currentStepValue() = repo.currentStep.value ?: 0;

    /**
     * Get the all saved range test device from database
     */
    fun getRequestedDevices(databaseHelper: DatabaseHelper) {
        repo.getRequestedDevice(databaseHelper)
    }

    /**
     * @param databaseHelper is the database object
     * @param devices is the list of scanned ble device
     */
    fun addRequestedDevices(
        databaseHelper: DatabaseHelper,
        devices: List<RangeTestDevice>
    ) {
        repo.addRequestedDevices(databaseHelper, devices)
    }

    /**
     * @param databaseHelper is the database object
     */
    suspend fun updateRequestedDevices(
        databaseHelper: DatabaseHelper?,
        device: RangeTestDevice?,
        previousDevice: RangeTestDevice?
    ) {
        // Suspending, so the caller picks the coroutine and thread; the repository needs all three,
        // so a null argument fails here.
        repo.updateRequestedDevice(databaseHelper!!, device!!, previousDevice!!)
    }

    /**
     * reset the range test view model value
     */
    fun reset() {
        return repo.reset();
    }

    /**
     * reset the devices that is successfully configured value
     */
    fun resetDeviceSavedValue() {
        // The safe call means nothing is written when the repository has no saved-devices live
        // data, so observers keep their last value.
        isDevicesSavedToDb?.value = false
    }

    /**
     * Get all available systems
     * @param context is the context
     * @param search is the search text
     * @param loadMore whether to load more results
     * @param stage in string format
     */
    fun getSystems(
        context: Context?,
        search: String?,
        loadMore: Boolean,
        stage: String
    ) {
        repo.getSystems(context, search, loadMore, stage)
    }

    /**
     * @param device device to be deleted
     */
    fun deleteRequestedDevices(
        databaseHelper: DatabaseHelper,
        device: RangeTestDevice,
    ) {
        repo.deleteRequestedDevice(databaseHelper, device)
    }

    /**
     * Assign range test result to corresponding requested device
     * @param rangeTestResponse is the range test response
     * @param date is the date filter value
     * @param system is the system to perform range test
     */
    fun assignRangeTestResult(
        rangeTestResponse: MutableList<RangeTestResponsePair>,
        date: Date,
        system: EnSystem,
    ) {

        // The application context is passed rather than an activity context, so the repository can
        // hold it past a screen rotation without keeping the activity alive.
        val unwrappedContext = this.getApplication<Application>()

        repo.assignRangeTestResult(unwrappedContext, rangeTestResponse, date, system);
    }

    /**
     * update the range test value to new value
     * @param stepCount is the value to be updated
     */
    fun updateRangeTestStep(stepCount: Int) {
        repo.updateStep(stepCount);
    }

    /**
     * update the process stop value to new value
     * @param value is the value to be updated
     */
    fun updateRangeTestStoppedProcess(value: Boolean) {
        return repo.updateRangeTestStopProcess(value);
    }

    /**
     * perform range function to selected devices
     * @param selectedDevices is list of selected devices to perform range test
     */
    fun performRangeTest(selectedDevices: ArrayList<RangeTestDevice>) {
        // The work runs in the view model's scope, so it is cancelled when this view model is
        // cleared; a tap while a run is still active starts nothing new.
        if (rangeTestJob?.isActive == true) return
        rangeTestJob = viewModelScope.launch(Dispatchers.IO) {
            repo.performRangeTest(selectedDevices)
        }
    }

    /**
     * Discover the devices from the selected devices
     * @param selectedDevices is the list of selected devices
     */
    fun discoverDevices(selectedDevices: ArrayList<RangeTestDevice>) {
        // Runs on the IO pool like the range test itself, so the caller returns at once and
        // results arrive only through the exposed live data.
        if (discoverJob?.isActive == true) return
        discoverJob = viewModelScope.launch(Dispatchers.IO) {
            repo.discoverDevices(selectedDevices)
        }
    }

    /**
     * Configure the selected devices
     * @param selectedDevices is the list of selected devices to configure
     */
    fun configureDevices(selectedDevices: ArrayList<RangeTestDevice>) {
        // A new run replaces one still active, so configuring again after a stop is not refused.
        configureJob?.cancel()
        configureJob = viewModelScope.launch(Dispatchers.IO) {
            repo.configureDevices(selectedDevices)
        }
    }

    /**
     * Scan for nearby ble devices
     */
    fun scanDevices() {
        if (scanJob?.isActive == true) return
        scanJob = viewModelScope.launch(Dispatchers.IO) {
            repo.scanDevices()
        }
    }

    /**
     * Check bluetooth permission is granted
     */
    fun checkBlueToothPermissions() {
        repo.checkBlueToothPermissions();
    }

    fun setConfigured(value: Boolean) {
        // postValue is used rather than setValue so this can be called from a background thread;
        // the change reaches observers later on the main thread, and only the last of several
        // quick posts is delivered.
        repo.isConfigured.postValue(value)
    }
}

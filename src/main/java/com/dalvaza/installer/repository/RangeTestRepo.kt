package com.dalvaza.installer.repository

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.view.base.BaseRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call

import timber.log.Timber

/**
 * Range test repository which interacts with backend service and database to perform required actions related to range
 * test. Base repository class is inherited to utilize loading state.
 */
class RangeTestRepo : BaseRepo(), DatabaseUtil.OnBackgroundTaskComplete {

    var systemsCall: Call<SystemsListData>? = null

    var connectedDevices = MutableLiveData<ArrayList<RangeTestDevice>>()

    var availableDevices = MutableLiveData<ArrayList<RangeTestDevice>>()

    var requestedDevices = MutableLiveData<ArrayList<RangeTestDevice>>()

    var systemsListData = MutableLiveData<SystemsListData>()

    var apiError = MutableLiveData<String>()

    val renamed = MutableLiveData<Boolean>()

    var isConfigured = MutableLiveData<Boolean>()

    var isRangeTestSavedLocally = MutableLiveData<Boolean>()

    var isRangeTestSaved = MutableLiveData<Boolean>()

    /**
     * Gets all requested device from local database and publishes them to [requestedDevices]
     * @param db DatabaseHelper instance
     *
     * @see com.dalvaza.installer.model.local.database.RangeTestDao.getAllRangeTestDevices
     */
    fun getRequestedDevice(db: DatabaseHelper) {
        CoroutineScope(Dispatchers.IO).launch {
            val devices = ArrayList<RangeTestDevice>(db.rangeTestDao().getAllRangeTestDevices().orEmpty())
            for (device in devices) {
                Timber.i("Device is %s", device.toString())
            }
            withContext(Dispatchers.Main) {
                requestedDevices.value = devices
            }
        }
    }

    /**
     * Add request device only if it does not already exists in requested devices.
     * Database work runs on the IO dispatcher, live data is updated on the main thread.
     * @param databaseHelper DatabaseHelper instance
     * @param devices List of devices to be added
     */
    fun addRequestedDevices(databaseHelper: DatabaseHelper, devices: List<RangeTestDevice>) {
        CoroutineScope(Dispatchers.IO).launch {
            databaseHelper.rangeTestDao().insertAll(devices)
            withContext(Dispatchers.Main) {
                // Falls back to a fresh list when nothing has been published yet, so adding works
                // before getRequestedDevice has run.
                val list = requestedDevices.value ?: ArrayList()
                for (device in devices) {
                    // Skips devices already in the list, relying on RangeTestDevice equality, so a
                    // repeated add shows no duplicate even though insertAll was still given every
                    // device.
                    if (!list.contains(device)) {
                        list.add(device)
                        // Reassigning the same list instance on each new device is what makes
                        // observers see the change; it is only set when at least one device was
                        // actually added.
                        requestedDevices.value = list
                    }
                }
                Timber.i("Requested devices size is %d", requestedDevices.value?.size)
            }
        }
    }

    /**
     * Deletes request device from device list.
     * Database work runs on the IO dispatcher, live data is updated on the main thread.
     * @param databaseHelper DatabaseHelper instance
     * @param device [RangeTestDevice] Device to be deleted
     */
    fun deleteRequestedDevice(databaseHelper: DatabaseHelper, device: RangeTestDevice) {
        CoroutineScope(Dispatchers.IO).launch {
            databaseHelper.rangeTestDao().delete(device)
            withContext(Dispatchers.Main) {
                // The list is changed in place, so observers are not told until notifyObserver
                // republishes it; a device not in the list is silently ignored.
                requestedDevices.value?.remove(device)
                requestedDevices.notifyObserver()
                Timber.i("Requested devices size is %d", requestedDevices.value?.size)
            }
        }
    }

    /**
     * Renames the requested device.
     * Database work runs on the IO dispatcher, live data is updated on the main thread.
     * @param device [RangeTestDevice] Device which has been renamed
     * @param databaseHelper DatabaseHelper instance
     * @param previousDevice [RangeTestDevice] Device before renaming
     * @see renamed
     */
    fun updateRequestedDevice(device: RangeTestDevice, databaseHelper: DatabaseHelper, previousDevice: RangeTestDevice) {
        CoroutineScope(Dispatchers.IO).launch {
            Timber.i("Previous Device to be deleted is %s : %s", previousDevice.deviceName, previousDevice.serialNumber)
            Timber.i("Device to be updated is %s : %s", device.deviceName, device.serialNumber)
            // The old row is removed before the new one is inserted, so a rename that changes the
            // key leaves no stale entry; if insert fails, the device is lost from the database.
            databaseHelper.rangeTestDao().delete(previousDevice)
            databaseHelper.rangeTestDao().insert(device)
            withContext(Dispatchers.Main) {
                // Only a signal is republished here; requestedDevices is not touched, so its
                // in-memory list may still hold the previous device.
                renamed.notifyObserver()
                Timber.i("Requested devices size is %d", requestedDevices.value?.size)
            }
        }
    }

    /**
     * Notifies an observer associated with this live data that it is changed
     */
    fun <T> MutableLiveData<T>.notifyObserver() {
        // Reassigning the current value, even the same reference, makes LiveData dispatch it
        // again; it must run on the main thread because it uses the value setter.
        value = value
    }

    /**
     * Callback provided to perform actions on async task completion
     */
    override fun onTaskComplete(taskId: Int, data: Any?, success: Boolean) {
        when (taskId) {
            // Parsed systems response from backend service
            300 -> {
                // A safe cast, so data of another type publishes null instead of throwing.
                systemsListData.value = data as? SystemsListData
                systemsListData.value?.systems?.forEach { system ->
                    Timber.i(
                        "System name is %s and id is %s and address is %s",
                        system?.systemName,
                        system?.systemId,
                        system?.address
                    )
                }
            }

            // Systems fetched from local database
            302 -> {
                // Local results carry no other response fields, so only the system list is filled
                // in; a mismatched type publishes a null list.
                systemsListData.value = SystemsListData(null, data as? ArrayList<EnSystem>)
            }
        }
        // Loading is cleared for every task id, including ones not handled above.
        isLoading.value = false
    }

}

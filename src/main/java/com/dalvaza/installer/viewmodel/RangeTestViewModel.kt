/*
 * Keeps the range-test device lists and the system search in a RangeTestRepo, whose fields the
 * properties expose to the UI. Devices move into or out of the available, connected or requested
 * lists through addDevice, addDevices and removeDevice, each changing the repository's lists so
 * their observers see it. getSystems loads systems from the API when online, paging by the
 * repository's stored next cursor, and falls back to the local database when offline. reset clears
 * the session's lists and flags.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application
import android.content.Context
import android.text.TextUtils

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceConnection
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.repository.RangeTestRepo
import com.dalvaza.installer.repository.GetSystemsCallback
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.view.base.BaseViewModel

import timber.log.Timber

class RangeTestViewModel(application: Application) : BaseViewModel<RangeTestRepo>(application, RangeTestRepo()) {

    var repo = repository
    var connectedBleDevices = repo.connectedDevices
    var requestedBleDevices = repo.requestedDevices
    var availableBleDevices = repo.availableDevices
    var renamed = repo.renamed
    var isConfigured = repo.isConfigured
    var systemsListData = repo.systemsListData
    var apiError = repo.apiError
    var isRangeTestSavedLocally = repo.isRangeTestSavedLocally
    var isRangeTestSaved = repo.isRangeTestSaved

    /** Calls the add-device screen's save has started through [addDevices]. */
    var ongoingNetworkCalls = 0

    /** Stores an edited device among the requested devices, through the repository's add. */
    fun addDevices(device: RangeTestDevice) {
        // The device is wrapped in a one-element list, and the database helper comes from the
        // application context, not an activity.
        repo.addRequestedDevices(DatabaseHelper.getInstance(getApplication<Application>()), listOf(device))
    }

    fun addDevice(device: RangeTestDevice, connection: RangeTestDeviceConnection) {
        Timber.i("Device to be added is %s and serial %s of type %s",
            device.deviceName, device.serialNumber, device.deviceType?.name)
        when (connection) {
            RangeTestDeviceConnection.AVAILABLE -> {
                // AVAILABLE only adds a device found in neither the available nor the connected
                // list, so a device already connected is never listed as available; e.g. a device
                // present in connectedDevices leaves both lists unchanged. A null list is replaced
                // by a new one, and assigning the value back is what notifies observers.
                val tmpAvailDevs = repo.availableDevices.value ?: arrayListOf()
                val tmpConnDevs = repo.connectedDevices.value ?: arrayListOf()
                if (!tmpAvailDevs.contains(device) && !tmpConnDevs.contains(device)) {
                    tmpAvailDevs.add(device)
                    repo.availableDevices.value = tmpAvailDevs
                }
            }
            RangeTestDeviceConnection.CONNECTED -> {
                val tmpConnDevs = repo.connectedDevices.value ?: arrayListOf()
                // CONNECTED adds a device not yet in the connected list but leaves any copy in the
                // available list in place; REQUESTED is ignored here.
                if (!tmpConnDevs.contains(device)) {
                    tmpConnDevs.add(device)
                    repo.connectedDevices.value = tmpConnDevs
                }
            }
            RangeTestDeviceConnection.REQUESTED -> { }
        }
        Timber.i("Available devices size is %d", repo.availableDevices.value?.size)
        Timber.i("Connected devices size is %d", repo.connectedDevices.value?.size)
    }

    fun removeDevice(device: RangeTestDevice, connection: RangeTestDeviceConnection) {
        when (connection) {
            RangeTestDeviceConnection.REQUESTED -> {
                // The lists are changed in place, which does not assign a new value to the
                // LiveData, so notifyObserver follows each remove; removing a device not in the
                // list still triggers it.
                repo.requestedDevices.value?.remove(device)
                repo.run { requestedDevices.notifyObserver() }
            }
            RangeTestDeviceConnection.CONNECTED -> {
                repo.connectedDevices.value?.remove(device)
                repo.run { connectedDevices.notifyObserver() }
            }
            RangeTestDeviceConnection.AVAILABLE -> {
                repo.availableDevices.value?.remove(device)
                repo.run { availableDevices.notifyObserver() }
            }
        }
    }

    // This method will load the available systems
    fun getSystems(context: Context?, searchQuery: String?, loadNext: Boolean, mode: String?) {
        repo.isLoading.value = true
        context?.let { ctx ->
            val dbHelper = DatabaseHelper.getInstance(ctx)
            val isOnline = NetworkUtility.isDeviceOnLine(ctx)
            if (isOnline) {
                var cursor: String? = null
                // With loadNext false, or no stored next cursor, cursor stays null and the request
                // starts from the first page.
                if (loadNext && !repo.systemsListData.value?.next.isNullOrEmpty()) {
                    cursor = repo.systemsListData.value?.next
                }
                // An empty query is sent as null, while the callback below still receives the
                // original searchQuery.
                val realSearchQuery = if (TextUtils.isEmpty(searchQuery)) null else searchQuery
                // cancel any previous request
                repo.systemsCall?.cancel()
                // The new call is kept in the repository so that the next getSystems can cancel it
                // before sending its own.
                repo.systemsCall = OAuth2ApiClientHelper.getInstance(ctx)?.getSystems(
                    realSearchQuery, mode, cursor
                )
                repo.systemsCall?.enqueue(GetSystemsCallback(dbHelper, repo, ctx, loadNext, searchQuery, mode))
            } else {
                // Offline, an error message is posted and the systems are read from the local
                // database instead.
                repo.networkError.value = ctx.getString(R.string.network_unavailable)
                DatabaseUtil.FetchLocalDataAsync(dbHelper, searchQuery, loadNext, 302, mode, repo).execute()
            }
        }
    }

    // This is used to clear the availableBleDevices, connectedBleDevices and move the value to false
    fun reset() {
        // Lists are cleared in place and keep their object identity; requested devices and the
        // systems list are left as they are.
        repo.connectedDevices.value?.clear()
        repo.availableDevices.value?.clear()
        repo.isRangeTestSavedLocally.value = false
        repo.isRangeTestSaved.value = false
        repo.isConfigured.value = false
    }
}

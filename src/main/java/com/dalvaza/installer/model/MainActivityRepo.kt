/*
 * Keeps local database tables in step with three server endpoints and reads one of them back with
 * a built-in fallback. Each fetch first checks connectivity, then calls the OAuth2 API client. On
 * a success with a non-null payload, it writes the payload through its DAO. Failures and
 * exceptions are only logged, except in the PIM fetch, which signals the UI through a LiveData
 * flag. The name plate fetch is gated by a stored download timestamp, so it runs at most once per
 * 24 hours unless that timestamp is missing.
 */
package com.dalvaza.installer.model

import android.content.Context
import com.dalvaza.installer.model.data.GridConnectionType
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.GridConnectionTypeOptions
import com.dalvaza.installer.utils.extensions.toJson
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Date

class MainActivityRepo(private val context: Context, private val dbHelper: DatabaseHelper) {

    /**
     * Set to true on the main thread whenever the PIM fetch finds no connection, gets a failure
     * result or throws; nothing in this class ever resets it to false.
     */
    val liveDataShowToastForPimFailure = MutableLiveData<Boolean>()

    suspend fun fetchNamePlateData() {
        // Returns early when a stored timestamp shows the last successful download was under 24
        // hours ago.
        if (!allowFetchNamePlateData()) {
            Timber.i("Name Plate Rating data already present update less that 24 hours ago")
            return
        }
        try {
            // Don't proceed if device is offline
            val result = NetworkUtility.isDeviceOnLine(context)
            if (!result) {
                return
            }
            val client = OAuth2ApiClientKtxHelper.getInstance(context)
            // A NoNetwork result does nothing, so the timestamp stays unchanged and the next call
            // may retry.
            when (val response = client.getNamePlateRating()) {
                is ApiResult.Success -> {
                    val dao = dbHelper.namePlateRatingDao()
                    response.data.response?.let {
                        Timber.i("Name Plate Rating fetch successful $it")
                        // The table is cleared before the insert, so stored ratings are replaced
                        // rather than merged. The timestamp is written only after both steps
                        // succeed, so an insert that throws, or a null payload, leaves the next
                        // call free to retry.
                        dao.deleteAllNamePlateRating()
                        dao.insertNamePlateRating(it)
                        PreferencesManager.getInstance(context)
                            ?.setBatterySettingsDataDownloadTimeStamp(Date().time)
                    }
                }

                is ApiResult.Failure -> {
                    val error = response.data
                    Timber.i("Name Plate Rating failed with error: ${error.response} ${error.code}")
                }
                is ApiResult.NoNetwork -> {}
            }
        } catch (e: Exception) {
            Timber.i("Exception while fetching Name Plate Rating $e")
        }
    }

    suspend fun fetchZalleRioOptions() {
        try {
            // Don't proceed if device is offline
            val result = NetworkUtility.isDeviceOnLine(context)
            if (!result) {
                return
            }

            val client = OAuth2ApiClientKtxHelper.getInstance(context)
            when (val response = client.getGridConnectionType()) {
                is ApiResult.Success -> {
                    val dao = dbHelper.gridConnectionTypeDao()
                    response.data.response?.let {
                        Timber.i("Grid Connection Option Type fetch successful $it")
                        // Same replace-all pattern as the name plate data, but with no timestamp
                        // gate, so every call refetches while online.
                        dao.deleteAllGridConnectionTypes()
                        dao.insertGridConnectionOptions(it)
                    }
                }

                is ApiResult.Failure -> {
                    val error = response.data
                    Timber.i("Grid Connection Option Type failed with error: ${error.response} ${error.code}")
                }
                is ApiResult.NoNetwork -> {}
            }
        } catch (e: Exception) {
            Timber.i("Exception while fetching grid connection options $e")
        }
    }

    suspend fun fetchPIMInfo() {
        try {
            val result = NetworkUtility.isDeviceOnLine(context)
            if (!result) {
                // Unlike the other fetches, being offline here is reported to the UI through the
                // toast flag.
                updatePimToastLiveData()
                return
            }

            val client = OAuth2ApiClientKtxHelper.getInstance(context)
            when (val response = client.getPIMInfo()) {
                is ApiResult.Success -> {
                    val dao = dbHelper.pimInfoDao()
                    response.data.response?.let {
                        Timber.i("Fetched Pim info Successfully ${it.toJson()}")
                        // Adds the record without clearing existing rows first, so how repeated
                        // fetches are stored depends on the DAO.
                        dao.addPIMInfo(it)
                    }
                }

                is ApiResult.Failure -> {
                    Timber.i("Failed to Fetch PIM Info")
                    updatePimToastLiveData()
                }
                is ApiResult.NoNetwork -> {}
            }
        } catch (e: Exception) {
            Timber.i("Exception while fetching PIM Info $e")
            updatePimToastLiveData()
        }
    }

    private suspend fun updatePimToastLiveData() {
        // LiveData.value must be set on the main thread, hence the switch away from whatever
        // dispatcher the fetch runs on.
        withContext(Dispatchers.Main) {
            liveDataShowToastForPimFailure.value = true
        }
    }

    suspend fun getAllZalleRioOptions(): List<GridConnectionType> {
        val gridConnectionOptions = dbHelper.gridConnectionTypeDao().getAllGridConnectionOptions()
        // When the table is empty, for example before the first successful fetchZalleRioOptions,
        // the enum options are returned instead. That fallback list is rebuilt on each call and
        // never saved.
        if (gridConnectionOptions.isNotEmpty()) {
            return gridConnectionOptions
        } else {
            val tempList = mutableListOf<GridConnectionType>()
            // Each enum entry becomes one GridConnectionType holding its type and its label
            // resolved from its string resource.
            GridConnectionTypeOptions.values().forEach {
                tempList.add(
                    GridConnectionType(
                        it.type,
                        context.getString(it.stringRes)
                    )
                )
            }
            return tempList
        }
    }

    /**
     * A timestamp of 0 allows the fetch; this covers a timestamp never stored and preferences
     * being unavailable. Otherwise the fetch is allowed once the difference reaches 24 hours, so a
     * difference of 23 returns false and 24 returns true.
     */
    fun allowFetchNamePlateData(): Boolean {
        val batteryDataDownloadTimestamp =
            PreferencesManager.getInstance(context)?.batterySettingsDataDownloadTimeStamp ?: 0L
        Timber.i("Name Plate Rating data batteryDataDownloadTimestamp $batteryDataDownloadTimestamp")
        if (batteryDataDownloadTimestamp == 0L) {
            return true
        }
        val downloadDateHourDiff =
            DateUtils.calculateHourDifferenceWithCurrentDate(batteryDataDownloadTimestamp)
        Timber.i("Name Plate Rating data downloadDate difference $downloadDateHourDiff")
        if (downloadDateHourDiff >= 24L) {
            return true
        }
        return false
    }
}

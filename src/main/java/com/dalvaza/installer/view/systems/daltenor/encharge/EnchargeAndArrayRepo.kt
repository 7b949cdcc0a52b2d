/*
 * Loads battery arrays for a system and publishes them through arrays, using the inherited
 * loading, error and network-error state to report progress. When the device is online it requests
 * the system config for battery arrays. On success it stores the arrays on the current site,
 * writes that site to the local database and logs analytics. On a failed request or while offline
 * it falls back to arrays already stored for that system, so the screen still shows data.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SystemConfig
import com.dalvaza.installer.model.data.SystemConfigParameters
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseRepo
import okhttp3.Headers

class EnchargeAndArrayRepo : BaseRepo() {

    /**
     * Holds the latest arrays from the server or the database; a successful response with no
     * arrays sets it to null.
     */
    val arrays = MutableLiveData<ArrayList<EnArray>>()

    /**
     * Writes the whole current site to the local database, and does nothing when no site is
     * loaded.
     */
    fun createOrUpdateEnChargeArrayLocally(context: Context) {
        val databaseHelper = DatabaseHelper.getInstance(context)
        val localSite = SiteDataManager.getInstance().site
        localSite?.let { DatabaseUtil.updateLocalDatabase(context, it, databaseHelper) }
    }

    /**
     * A null context makes the call a no-op, leaving all loading and error state untouched.
     */
    fun fetchArrays(context: Context?, systemId: Long) {
        context?.let {
            if (NetworkUtility.isDeviceOnLine(it)) {
                val bundle = Bundle().apply { putLong("system_id", systemId) }
                AnalyticsUtil.getInstance().logEvent(it, "get_encharge_array", bundle)
                isLoading.value = true
                // stringRes is force-unwrapped, so a null value throws before any request is sent;
                // a null client skips enqueue and leaves isLoading true.
                val call = OAuth2ApiClientHelper.getInstance(it)?.getSystemConfig(
                    systemId, SystemConfigParameters.BATTERY_ARRAYS.stringRes!!
                )
                call?.enqueue(object : ApiCallback<SystemConfig?>() {
                    override fun onError(responseCode: Int, errorResponse: Any?, headers: Headers?) {
                        isLoading.value = false
                        errorText.value = it.getString(R.string.unknown_error)
                        val logBundle = Bundle().apply {
                            putLong("system_id", systemId)
                            putString("code", responseCode.toString())
                        }
                        AnalyticsUtil.getInstance().logEvent(it, "get_encharge_array_error", logBundle)
                        // If no arrays are stored for this system, arrays keeps its previous value
                        // and only the error is shown.
                        val localArrays = DatabaseHelper.getInstance(it).systemDao()?.fetchSystemById(systemId)?.batteryArrays
                        localArrays?.let {
                            SiteDataManager.getInstance().site?.batteryArrays = it
                            arrays.value = it
                        }
                    }

                    override fun onSuccess(data: SystemConfig?, header: Headers) {
                        val logBundle = Bundle().apply { putLong("system_id", systemId) }
                        AnalyticsUtil.getInstance().logEvent(it, "get_encharge_array_success", logBundle)
                        SiteDataManager.getInstance().site?.let {
                            // The site's arrays are overwritten even with null when the response
                            // carries none.
                            it.batteryArrays = data?.batteryArrayConfig?.data?.arrays
                        }
                        // The database is written only when arrays arrived; inside this block, it
                        // refers to the Context again, not the site.
                        if (SiteDataManager.getInstance().site?.batteryArrays != null) {
                            createOrUpdateEnChargeArrayLocally(it)
                        }
                        arrays.value = data?.batteryArrayConfig?.data?.arrays
                        isLoading.value = false
                    }
                })
            } else {
                // Offline, cached arrays are published first, and the network error is still
                // reported afterwards.
                val localArrays: ArrayList<EnArray>? = DatabaseHelper.getInstance(it)
                    .systemDao()
                    ?.fetchSystemById(systemId)
                    ?.batteryArrays
                localArrays?.let {
                    SiteDataManager.getInstance().site?.batteryArrays = it
                    arrays.value = it
                }
                isLoading.value = false
                networkError.value = it.getString(R.string.network_unavailable)
            }
        }
    }
}

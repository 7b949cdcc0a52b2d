/*
 * Keeps the micro-inverter list and the array list for a screen as LiveData, and records which
 * envoy each array is assigned to. Micro-inverters are read straight from the site cached in
 * SiteDataManager, while arrays come from the server when the device is online and are also
 * written back into the cached site status. assignArray calls the server and then, in every
 * outcome, writes the assignment to the local database on an IO coroutine, flagging it as changed
 * offline unless the server call succeeded. Loading, error and network-error state and their
 * setters come from the base repository, and the callbacks set them from whatever thread delivers
 * the response.
 */
package com.dalvaza.installer.view.systems.daltenor.microinverter

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AssignArrayRequest
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ArraysResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Headers

class MicroInverterAndArrayRepo : SelroBexBaseRepo() {
    val microInverters = MutableLiveData<List<Inverter>>()
    val arrays = MutableLiveData<ArrayList<EnArray>>()

    /**
     * Publishes the inverters of the cached site, or null when no site is cached; neither
     * parameter is used to get the result.
     */
    fun fetchMicroInvertersData(context: Context?, siteId: Long) {
        microInverters.value = SiteDataManager.getInstance().site?.inverters
    }

    /**
     * A null context makes the whole call do nothing, so no loading flag or error is ever set.
     */
    fun fetchArrays(context: Context?, systemId: Long, isMoveMicros: Boolean) {
        context?.let { ctx ->
            if (NetworkUtility.isDeviceOnLine(ctx)) {
                val eventBundle = Bundle()
                eventBundle.putLong("system_id", systemId)
                AnalyticsUtil.getInstance().logEvent(
                    ctx, "get_array",
                    eventBundle
                )
                // Loading is switched on before the request is enqueued, and both onError and
                // onSuccess switch it off again.
                isLoading.value = true
                OAuth2ApiClientHelper.getInstance(ctx)?.getArrays(systemId)?.enqueue(
                    object : ApiCallback<ArraysResponse>() {
                        // Every failure, whatever the HTTP code, shows the same unknown_error
                        // text; the code is only sent to analytics, converted to a string.
                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            isLoading.value = false
                            errorText.value = ctx.getString(R.string.unknown_error)
                            val eventBundle1 = Bundle()
                            eventBundle1.putLong("system_id", systemId)
                            eventBundle1.putString(
                                "code",
                                code.toString()
                            )

                            AnalyticsUtil.getInstance().logEvent(
                                ctx, "get_array_error",
                                eventBundle1
                            )
                        }

                        override fun onSuccess(response: ArraysResponse?, headers: Headers) {
                            val eventBundle12 = Bundle()
                            eventBundle12.putLong("system_id", systemId)
                            AnalyticsUtil.getInstance().logEvent(
                                ctx, "get_array_success",
                                eventBundle12
                            )
                            // The safe call skips the cache update when no site status is loaded,
                            // but the LiveData below is still set, so a null response publishes a
                            // null list.
                            SiteDataManager.getInstance().siteStatus?.arrays =
                                response?.arrays
                            arrays.value = response?.arrays
                            isLoading.value = false
                        }
                    })
            } else {
                // When offline and moving micros, fetchEnvoyData is called and the network error
                // is still reported afterwards.
                if (isMoveMicros) {
                    fetchEnvoyData(ctx)
                }
                isLoading.value = false
                networkError.value = ctx.getString(R.string.network_unavailable)
            }
        }
    }

    /**
     * isAuto only suppresses UI feedback (loading text, error toast, network error); the local
     * database write happens in every branch either way.
     */
    fun assignArray(
        context: Context,
        systemId: Long,
        arrayId: Int,
        envoySerialNumber: String,
        currentArray: EnArray,
        isAuto: Boolean,
    ) {
        // The event is logged before the connectivity check, so an assignment attempt is recorded
        // even when offline.
        DalvazaEventManager.getInstance(context)?.logEvent(
            "assign_array_to_envoy", DalvazaEventParam(
                targetId = envoySerialNumber,
                deviceId = currentArray.id.toString(),
            )
        )
        if (NetworkUtility.isDeviceOnLine(context)) {
            if (!isAuto) {
                setLoading(context.getString(com.dalvaza.installer.R.string.loading))
            }
            OAuth2ApiClientHelper.getInstance(context)?.assignMicroinverterArray(
                systemId, arrayId,
                AssignArrayRequest(envoySerialNumber = envoySerialNumber)
            )
                ?.enqueue(
                    object : ApiCallback<EnArray?>() {
                        // A failed request shows an ENVOY-type toast unless isAuto, then saves
                        // with online false, so the stored array gets updatedOffline = true.
                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            if (!isAuto) {
                                setLoading()
                                setError(
                                    context.getString(com.dalvaza.installer.R.string.unknown_error),
                                    Exception(
                                        "Base File upgrade failed: " +
                                                response?.toString()
                                    ), ErrorShow.TOAST,
                                    ErrorType.ENVOY
                                )
                            }
                            // The save runs on a new scope of its own, so it continues after the
                            // callback returns and is not cancelled with any screen.
                            CoroutineScope(Dispatchers.IO).launch {
                                saveArrayAssignmentLocally(
                                    context, arrayId, false, envoySerialNumber, currentArray,
                                    systemId
                                )
                            }
                        }

                        // Only this path saves with online true, which stores updatedOffline =
                        // false for the array.
                        override fun onSuccess(response: EnArray?, headers: Headers) {
                            if (!isAuto) {
                                setLoading()
                            }
                            CoroutineScope(Dispatchers.IO).launch {
                                saveArrayAssignmentLocally(
                                    context, arrayId, true, envoySerialNumber, currentArray,
                                    systemId
                                )
                            }
                        }
                    })
        } else {
            // Without a connection no request is made; the assignment is stored locally with
            // online false, marking it as updated offline.
            if (!isAuto) {
                networkError.value = context.getString(R.string.network_unavailable)
            }
            CoroutineScope(Dispatchers.IO).launch {
                saveArrayAssignmentLocally(
                    context, arrayId, false, envoySerialNumber, currentArray,
                    systemId
                )
            }
        }
    }

    // Updates the stored array if one exists, otherwise stores the given array.
    private suspend fun saveArrayAssignmentLocally(
        context: Context,
        arrayId: Int,
        online: Boolean,
        envoySerialNumber: String,
        currentArray: EnArray,
        sysId: Long
    ) {
        withContext(Dispatchers.IO) {
            // If the database helper or its DAO is null, nothing is saved and no error is
            // reported.
            DatabaseHelper.getInstance(context)?.systemDao()?.let {
                val arr = it.fetchArray(arrayId)
                // An existing row for arrayId is changed in place and updated; for example, an
                // offline save of array 7 sets its provisionedEnvoy to the given serial and
                // updatedOffline to true.
                arr?.apply {
                    provisionedEnvoy = envoySerialNumber
                    updatedOffline = !online
                    systemId = sysId
                    it.updateArray(this)
                } ?: run {
                    // With no stored row, the caller's currentArray object is itself modified and
                    // then inserted, so the caller sees the new envoy and flags on it too.
                    currentArray.apply {
                        provisionedEnvoy = envoySerialNumber
                        updatedOffline = !online
                        this.systemId = sysId
                    }
                    it.storeArrays(listOf(currentArray))
                }
            }
        }
    }
}

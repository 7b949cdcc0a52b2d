/*
 * Wraps the Envoy API client's PLC scan and inventory calls and publishes each asynchronous result
 * through LiveData fields that observers watch. Every method enqueues a Retrofit call and returns
 * at once, and the callback later sets one LiveData value. Start, stop, status and inventory
 * failures all share the statusCodes stream, status bodies go to data, and the filtered inventory
 * goes to envoyReport. Start, stop and status do nothing when the context is null or the helper
 * returns no client.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.core.data.envoy.EnvoyScanRequest
import com.dalvaza.installer.core.data.envoy.EnvoyScanResponse
import com.dalvaza.installer.model.data.EnvoyReport
import com.dalvaza.installer.model.data.envoy.AdminStateNonEnsemble
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.view.base.BaseRepo
import java.util.ArrayList
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class PowerScanRepo : BaseRepo() {

    /**
     * The private setter means only this class can replace the LiveData instance. Observers
     * receive the report built in fetchInventory.
     */
    var envoyReport = MutableLiveData<EnvoyReport>()
        private set
    val data = MutableLiveData<EnvoyScanResponse>()
    /**
     * Each method writes outcomes here, so a later callback overwrites an earlier value that has
     * not yet been observed.
     */
    val statusCodes = MutableLiveData<ScanStatusCodes>()
    /**
     * Set only when a stop requested with isInit receives a response.
     */
    val scanInit = MutableLiveData<Boolean>()
    /**
     * isInit decides which stream hears of a response: true sets scanInit, false posts
     * SCAN_CANCELLED. Any HTTP response, even an error code, counts, since only the code is
     * logged.
     */
    fun stopScan(context: Context?, isInit: Boolean) {
        context?.let {
            EnvoyApiClientHelper.getClient(it)?.stopScan()?.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    Timber.i("Stop PLC scan response code: ${response.code()}")
                    if (isInit)
                        scanInit.value = true
                    else
                        statusCodes.value = ScanStatusCodes.SCAN_CANCELLED
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Timber.e("Failed to stop PLC scan: $t")
                    // This fires regardless of isInit, so a failed init stop never sets scanInit.
                    statusCodes.value = ScanStatusCodes.SCAN_STATUS_FAILED
                }
            })
        }
    }

    fun getScanStatus(context: Context?) {
        context?.let {
            EnvoyApiClientHelper.getClient(context)?.getScanStatus()
                ?.enqueue(object : Callback<EnvoyScanResponse> {
                    override fun onResponse(
                        call: Call<EnvoyScanResponse>,
                        response: Response<EnvoyScanResponse>
                    ) {
                        Timber.i("Get PLC scan status response code: ${response.code()}")
                        // body() is null for unsuccessful responses, so observers of data can
                        // receive null.
                        data.value = response.body()
                    }

                    override fun onFailure(call: Call<EnvoyScanResponse>, t: Throwable) {
                        Timber.e("Failed to get PLC scan status: $t")
                        statusCodes.value = ScanStatusCodes.SCAN_STATUS_FAILED
                    }
                })
        }
    }

    fun startScan(
        context: Context?,
        duration: Int,
        priprity: Int,
        microinvertersCount: Int,
        batteriesCount: Int,
        qRelaysCount: Int,
    ) {
        context?.let {
            // Arguments are passed by position, so their order must match EnvoyScanRequest's
            // constructor.
            val request = EnvoyScanRequest(
                duration, priprity, microinvertersCount, batteriesCount,
                qRelaysCount
            )
            Timber.i("Start PLC scan request payLoad: ${request.toJson()}")
            EnvoyApiClientHelper.getClient(it)?.startScan(request)?.enqueue(object :
                Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    Timber.i("Start PLC scan response code: ${response.code()}")
                    // Posted for any HTTP response, including error codes; only a transport
                    // failure yields SCAN_ABORTED.
                    statusCodes.value = ScanStatusCodes.SCAN_STARTED
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Timber.e("Failed to start PLC scan: $t")
                    statusCodes.value = ScanStatusCodes.SCAN_ABORTED
                }
            })
        }
    }

    /**
     * Unlike the other methods, this one takes a non-null context.
     */
    fun fetchInventory(context: Context) {
        EnvoyApiClientHelper.getClient(context)?.getInventory()?.enqueue(object : ApiCallback<ArrayList<InventoryResponse>>() {
            override fun onSuccess(data: ArrayList<InventoryResponse>?, headers: Headers) {
                Timber.i("Inventory details fetched..${data.toJson()}")
                // A fresh report is built on every call, so earlier results are replaced rather
                // than merged. Example: a MICROINVERTER group with three devices, one of them
                // DELETED, adds two devices to microinverters.
                val report = EnvoyReport(null)
                data?.forEach {
                    it.devices?.forEach { device ->
                        // Deleted devices are left out of the report
                        if (device.adminState != AdminStateNonEnsemble.DELETED) {
                            // Devices are sorted by their group's deviceType, not by any
                            // per-device field. Groups of any other type are dropped.
                            when (it.deviceType) {
                                DeviceType.MICROINVERTER -> report.microinverters.add(device)
                                DeviceType.BATTERY -> report.batteries.add(device)
                                DeviceType.Q_RELAY -> report.qRelays.add(device)
                                else ->{}
                            }
                        }
                    }
                }
                envoyReport.value = report
            }

            // An error response and a transport failure both map to SCAN_INVENTORY_FAILED, so
            // observers cannot tell them apart.
            override fun onError(
                errorCode: Int,
                errorBody: Any?,
                headers: Headers?
            ) {
                Timber.i("Unable to get Inventory details..$errorCode")
                statusCodes.value = ScanStatusCodes.SCAN_INVENTORY_FAILED
            }

            override fun onFailure(call: Call<ArrayList<InventoryResponse>>, t: Throwable) {
                Timber.i("Failed to get Inventory details..$t")
                statusCodes.value = ScanStatusCodes.SCAN_INVENTORY_FAILED
            }
        })
    }

    /**
     * This class sets only SCAN_STARTED, SCAN_STATUS_FAILED, SCAN_CANCELLED, SCAN_ABORTED and
     * SCAN_INVENTORY_FAILED.
     */
    enum class ScanStatusCodes {
        SCAN_STARTED,
        SCAN_STATUS_FAILED,
        SCAN_CANCELLED,
        SCAN_CANCELLED_SILENTLY,
        SCAN_COMPLETED,
        SCAN_ABORTED,
        SCAN_INVENTORY_FAILED,
        SCAN_FINALISED
    }
}

/*
 * Starts, polls and stops a device scan and loads inventory through EnvoyApiClientHelper,
 * returning nothing and publishing outcomes into the LiveData fields for observers. Each entry
 * point returns at once on a null context, and the scan calls also do nothing when no client or
 * call is obtained, so no status is posted then. Calls are asynchronous, and their callbacks write
 * statusCodes, data, envoyReport or scanInit as replies arrive.
 */
package com.dalvaza.installer.repository

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.EnvoyReport
import com.dalvaza.installer.model.data.envoy.EnvoyScanResponse
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.view.base.BaseRepo

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PowerScanRepo : BaseRepo() {

    enum class ScanStatusCodes {
        SCAN_STARTED, SCAN_STATUS_FAILED,
        SCAN_CANCELLED, SCAN_COMPLETED,
        SCAN_ABORTED, SCAN_INVENTORY_FAILED, SCAN_FINALISED
    }

    /**
     * Set by PowerScanRepoFetchInventoryCallback after fetchInventory, holding devices grouped by
     * type.
     */
    var envoyReport = MutableLiveData<EnvoyReport>()
    val data: MutableLiveData<EnvoyScanResponse> = MutableLiveData()
    /**
     * Shared by every call and both callback classes, so the latest outcome overwrites the earlier
     * one, e.g. a failed poll after SCAN_STARTED leaves only SCAN_STATUS_FAILED.
     */
    val statusCodes: MutableLiveData<ScanStatusCodes> = MutableLiveData()
    val scanInit = MutableLiveData<Boolean>()

    fun startScan(
        context: Context?,
        scanType: Int,
        networkType: Int,
        addrType: Int,
        vendorId: Int,
        duration: Int
    ) {
        if (context == null) return
        val client = EnvoyApiClientHelper.getClient(context)
        // The client takes network type before scan type and duration before vendor id, so the
        // arguments are reordered from this method's parameter order.
        val retCallback = client?.startScan(networkType, scanType, addrType, duration, vendorId)
        if (retCallback != null) {
            retCallback.enqueue(
                PowerScanRepoStartScanCallback(
                    this, context, networkType, scanType, addrType, vendorId, duration
                )
            )
        }
    }

    fun fetchInventory(context: Context?) {
        if (context == null) return
        EnvoyApiClientHelper.getInventory(context,
            PowerScanRepoFetchInventoryCallback(this))
    }

    fun getScanStatus(context: Context?) {
        if (context == null) return
        val client = EnvoyApiClientHelper.getClient(context)
        val retCallback = client?.getScanStatus()
        if (retCallback != null) {
            retCallback.enqueue(object : Callback<EnvoyScanResponse> {
                override fun onResponse(
                    call: Call<EnvoyScanResponse>,
                    response: Response<EnvoyScanResponse>
                ) {
                    // Retrofit reaches onResponse for any HTTP reply, and for a non-2xx status
                    // body() is null, so observers of data can receive null.
                    data.value = response.body()
                }

                override fun onFailure(call: Call<EnvoyScanResponse>, t: Throwable) {
                    statusCodes.value = ScanStatusCodes.SCAN_STATUS_FAILED
                }
            })
        }
    }

    fun stopScan(context: Context?, isInit: Boolean) {
        if (context == null) return
        val client = EnvoyApiClientHelper.getClient(context)
        val retCallback = client?.stopScan()
        if (retCallback != null) {
            retCallback.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // isInit separates a stop issued during setup, signalled through scanInit,
                    // from one ending a running scan; a failure posts SCAN_STATUS_FAILED either
                    // way.
                    if (isInit) {
                        scanInit.value = true
                    } else {
                        statusCodes.value = ScanStatusCodes.SCAN_COMPLETED
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    statusCodes.value = ScanStatusCodes.SCAN_STATUS_FAILED
                }
            })
        }
    }

}

/*
 * Retrofit callback for the start-scan request that maps its outcome onto the repo's statusCodes.
 */
package com.dalvaza.installer.repository

import android.content.Context

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PowerScanRepoStartScanCallback(
    private val repo: PowerScanRepo,
    context: Context?,
    networkType: Int,
    scanType: Int,
    addrType: Int,
    vendorId: Int,
    duration: Int
) : Callback<ResponseBody> {
    /**
     * Retrofit calls this for any HTTP reply, error codes included, so SCAN_STARTED is posted
     * whatever the status code; onFailure covers only network or processing errors.
     */
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        repo.statusCodes.value = PowerScanRepo.ScanStatusCodes.SCAN_STARTED
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        repo.statusCodes.value = PowerScanRepo.ScanStatusCodes.SCAN_ABORTED
    }
}

/*
 * Polls the cellular status endpoint on the main thread while the device is offline, storing each
 * response and a pass/fail signal flag in SiteDataManager. onStartCommand loads the threshold,
 * starts the chain and arms the MINUTES_7 stop timer. startPolling posts itself again after
 * SECONDS_15 and then fetches. stopPolling cancels that pending repost, which ends the chain; it
 * runs when the device is online, when the signal is strong enough, when the timer fires, or when
 * the service goes away.
 */
package com.dalvaza.installer.utils.talletia

import android.content.Intent
import android.os.Looper

import androidx.lifecycle.LifecycleService

import com.dalvaza.installer.core.data.envoy.CellularResponse
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

import timber.log.Timber

class CellularService : LifecycleService() {
    private var handler = android.os.Handler(Looper.getMainLooper())
    private var stopPollingRunnable: Runnable
    private var startPollingRunnable: Runnable
    /**
     * A reading must be strictly above this value to count as good; it is reloaded on each
     * onStartCommand.
     */
    private var minCellModemStrength = 0
    init {
        stopPollingRunnable = Runnable { stopPolling() }
        startPollingRunnable = Runnable { startPolling() }
    }

    override fun onCreate() {
        super.onCreate()
    }

    private fun fetchCellularInfo() {
        if (NetworkUtility.isDeviceOnLine(applicationContext)) {
            stopPolling()
            return
        }
        EnvoyApiClientHelper.getClient(applicationContext)?.getCellularInfo()?.enqueue(object :
            ApiCallback<CellularResponse?>() {

            override fun onSuccess(response: CellularResponse?, headers: Headers) {
                Timber.i("[CellularService] Cellular Info fetched success")
                // With a threshold of 0: network true and rssi 5 sets the flag to 1 and ends
                // polling, while rssi 0 falls through to the checks below, sets the flag to 0, and
                // polling continues.
                if(response?.cellular?.status?.network == true && response?.cellular?.status?.rssi?.let { it > minCellModemStrength } == true) {
                    Timber.i("[CellularService] Polling stopped as the strength is good ${response?.cellular?.status?.rssi}")
                    SiteDataManager.getInstance().cellModemCheck = 1
                    stopPolling()
                    SiteDataManager.getInstance().cellularResponse = response
                    return
                }
                if(response?.cellular?.status?.network == false) {
                    Timber.i("[CellularService] strength is bad")
                    SiteDataManager.getInstance().cellModemCheck = 0
                } else if(response?.cellular?.status?.rssi?.let { it <= minCellModemStrength } == true) {
                    Timber.i("[CellularService] strength is bad")
                    SiteDataManager.getInstance().cellModemCheck = 0
                }
                SiteDataManager.getInstance().cellularResponse = response
            }

            // Failures are only logged; the repost already queued by startPolling keeps polling
            // going.
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("[CellularService] Cellular Info fetched failed")
            }

        })
    }

    private fun startPolling() {
        Timber.i("[CellularService] Calling cellular api from Cellular Service")
        // The next run is posted before fetching so that the synchronous stopPolling inside
        // fetchCellularInfo, taken when the device is online, can cancel it.
        handler.postDelayed(startPollingRunnable, Constants.TimeConstants.SECONDS_15)
        fetchCellularInfo()
    }

    fun stopPolling() {
        Timber.i("CellularService stopPolling")
        handler.removeCallbacks(startPollingRunnable)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.i("CellularService onStartCommand")
        minCellModemStrength = ITKAppConfig.createInstance(context = applicationContext)?.minCellModemStrength ?: 0
        // Dropping any pending run first keeps repeated start commands from running two polling
        // chains at once.
        handler.removeCallbacks(startPollingRunnable)
        handler.post(startPollingRunnable)
        handler.postDelayed(stopPollingRunnable, Constants.TimeConstants.MINUTES_7)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Timber.i("CellularService onTaskRemoved..")
        stopPolling()
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.i("CellularService onDestroy..")
        stopPolling()
    }
}

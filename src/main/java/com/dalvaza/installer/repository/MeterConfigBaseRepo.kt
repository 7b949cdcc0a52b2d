/*
 * Reads and updates Envoy meter configuration over the Envoy API and publishes the results through
 * LiveData fields. getMeters picks the consumption and production meters out of the meter list.
 * getReadings then matches readings to those two meters by eid, so getMeters should complete
 * first. Each network method first runs EnvoyHelper.checkAPMode on the envoys list. Only when that
 * finds a device does it queue a call, and it writes the check result into isPhoneEnvoyConnected.
 * Meter and reading lists are also stored on the SiteDataManager singleton.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.SiteDataRepo

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.NetworkUtility.NetworkCallBack
import com.dalvaza.installer.view.systems.SelroBexBaseRepo.StatusListener
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.service.SiteDataManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * isLoading, errorText, isPhoneEnvoyConnected and setLoading are not declared in this class, and
 * every network method here writes to them.
 */
open class MeterConfigBaseRepo : SiteDataRepo() {
    /**
     * Passed to checkAPMode before each network call, which decides whether any request is sent.
     */
    val envoys = MutableLiveData<List<Envoy>>()
    /**
     * Latest meter list. getMeters and updateMeter both hand this same LiveData to
     * NetworkUtility.getCallback.
     */
    val metersResponse = MutableLiveData<ArrayList<MeterResponse>>()
    var meterReadingsResponse: MutableLiveData<ArrayList<MeterReadingsResponse>> =
        MutableLiveData<ArrayList<MeterReadingsResponse>>()
    val currentMeter = MutableLiveData<MeterResponse>()
    val selectedPhase = MutableLiveData<MeterEnumData.PhaseType>()
    val productionStatusResponse = MutableLiveData<ArrayList<ProductionStatusResponse>>()
    /**
     * Reading whose eid matches the meter held in dorveRa, set by getReadings.
     */
    val dorveRaReading = MutableLiveData<MeterReadingsResponse>()
    val consumptionMeterReading = MutableLiveData<MeterReadingsResponse>()
    /**
     * First meter whose type is PRODUCTION, set by getMeters. It is null when the list has no such
     * meter.
     */
    val dorveRa = MutableLiveData<MeterResponse>()
    /**
     * First meter of NET_CONSUMPTION or TOTAL_CONSUMPTION type. If both kinds exist, whichever
     * comes first in the list wins.
     */
    val consumptionMeter = MutableLiveData<MeterResponse>()

    fun getMeters(context: Context, statusListener: StatusListener?, showProgress: Boolean = false) {
        var isFinalResponse = isPhoneEnvoyConnected
        // A non-null result means an Envoy was found. When it is null, no request is made and
        // statusListener is never called.
        var isConnectedToEnvoy = EnvoyHelper.checkAPMode(context,envoys.value) != null
        if (isConnectedToEnvoy) {
            // isLoading follows showProgress, so a refresh with showProgress false sets it to
            // false rather than leaving an earlier value.
            isLoading.setValue(showProgress)
            if (showProgress) {
                setLoading(context.getString(R.string.fetching_meter_info))
            }
            val meterCall = EnvoyApiClientHelper.getClient(context)?.getMeters()
            meterCall?.enqueue(
                NetworkUtility.getCallback(
                    isLoading,
                    errorText,
                    metersResponse,
                    object : NetworkCallBack {
                        override fun onComplete(isSuccessful: Boolean) {
                            if (!isSuccessful) {
                                // An error text that is already set is kept. The generic Envoy
                                // message is used only when none exists.
                                if (errorText.value == null)
                                    errorText.value = context.getString(R.string.unknown_error_envoy)
                                Timber.i("getMeters - ${context.getString(R.string.unknown_error_envoy)}")
                            }
                            // This block also runs after a failed call if metersResponse still
                            // holds an earlier list. If it holds nothing, consumptionMeter and
                            // dorveRa keep their old values.
                            metersResponse.value?.let{ meters ->
                            consumptionMeter.value = meters.find { it.meterMeasurementType == MeterMeasurementType.NET_CONSUMPTION || it.meterMeasurementType == MeterMeasurementType.TOTAL_CONSUMPTION }.apply {
                                if (this?.isConfigured() == false) this.clearState()
                            }
                            dorveRa.value = meters.find { it.meterMeasurementType == MeterMeasurementType.PRODUCTION }.apply {
                                if(this?.isConfigured() == false) this.clearState()
                            }
                            }
                            // Stored even when null, so SiteDataManager matches metersResponse
                            // after each completed call.
                            SiteDataManager.getInstance().meter = metersResponse.value
                            // The listener runs last, after consumptionMeter and dorveRa are
                            // updated, so it can read them.
                            statusListener?.onComplete(isSuccessful)
                        }
                    }
                )
            )
        }
        // isFinalResponse is the isPhoneEnvoyConnected LiveData itself. It is written as soon as
        // the call is queued, not when the response arrives, so it reports the AP-mode check and
        // not the call's outcome.
        isFinalResponse.value = isConnectedToEnvoy
    }

    fun getReadings(context: Context, listener: StatusListener?, showProgress: Boolean = false) {
        var isFinalResponse = isPhoneEnvoyConnected
        var isConnectedToEnvoy = EnvoyHelper.checkAPMode(context,envoys.value) != null
        if (isConnectedToEnvoy) {
            isLoading.setValue(showProgress)
            if (showProgress) {
                setLoading(context.getString(R.string.fetching_meter_readings))
            }
            val meterReadingsCall = EnvoyApiClientHelper.getClient(context)?.getMetersReadings()
            meterReadingsCall?.enqueue(
                NetworkUtility.getCallback(
                    isLoading,
                    errorText,
                    meterReadingsResponse,
                    object : NetworkCallBack {
                        override fun onComplete(isSuccessful: Boolean) {
                            if (!isSuccessful) {
                                if (errorText.value == null) {
                                    errorText.value = context.getString(R.string.unknown_error_envoy)
                                }
                                Timber.i("getReadings - ${context.getString(R.string.unknown_error_envoy)}")
                            }
                            // Stored before matching, even when null or after a failure.
                            SiteDataManager.getInstance().meterReadings=meterReadingsResponse.value
                            // Readings are matched by eid to meters found by getMeters; if
                            // getMeters has not filled dorveRa or consumptionMeter, the
                            // matching reading is set to null.
                            meterReadingsResponse.value?.let { readings ->
                                dorveRaReading.value = dorveRa.value?.let { meter ->
                                    readings.find { it.eid == meter.eid }
                                }
                                consumptionMeterReading.value = consumptionMeter.value?.let { meter ->
                                    readings.find { it.eid == meter.eid }
                                }
                            }
                            // Called after both reading LiveData fields are updated.
                            listener?.onComplete(isSuccessful)
                        }
                    }
                )
            )
        }
        // As in getMeters, this reflects the AP-mode check at queue time.
        isFinalResponse.value = isConnectedToEnvoy
    }

    /**
     * Runs on an IO coroutine and returns at once, so callers get no completion signal. The site
     * object is changed in place, so the SiteDataManager copy shows the new flag before the
     * database write finishes. If SiteDataManager has no site, nothing is written.
     */
    fun updateGeneratorMeterStatus(context: Context, isEnabled: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            SiteDataManager.getInstance().site?.apply {
                updatedOffline = true
                this.generatorMeterEnabled = isEnabled
                DatabaseHelper.getInstance(context)?.systemDao()?.updateSystem(listOf(this))
            }
        }
    }
    fun updateMeter(context: Context, meterRequest: MeterResponse, statusListener: StatusListener?) {
        var isFinalResponse = isPhoneEnvoyConnected
        // The whole let/run expression yields true when a request was queued and false when
        // checkAPMode found no Envoy, and that Boolean becomes isPhoneEnvoyConnected.
        isFinalResponse.value =
            EnvoyHelper.checkAPMode(context,envoys.value)?.let {
                // Unlike getMeters and getReadings, progress is always shown here.
                isLoading.value = true
                setLoading(context.getString(R.string.updating_meters))
                // Use the developer override address when enabled, otherwise the default Envoy address
                val envoyIp = DevPreferencesManager.getInstance(context)?.run {
                    if (overrideIp) envoyIp else null
                } ?: "172.30.1.1"
                // The non-null checkAPMode result is passed along with the address. getMeters and
                // getReadings call getClient with the context only.
                val envoyApiClient =
                    EnvoyApiClientHelper.getClient(context, envoyIp, it)
                // The request sends a list holding a single map. For example, isEnabled true gives
                // state "enabled" and false gives "disabled", and measurementType carries the
                // enum's value property.
                val meterBody = HashMap<String, Any>()
                meterBody["eid"] = meterRequest.eid
                meterBody["phaseCount"] = meterRequest.phaseCount
                meterBody["measurementType"] = meterRequest.meterMeasurementType.value
                meterBody["state"] = if (meterRequest.isEnabled) "enabled" else "disabled"
                val call = envoyApiClient.setMeters(listOf(meterBody))
                // The result goes into the same metersResponse that getMeters uses, but
                // consumptionMeter and dorveRa are not recomputed here.
                call.enqueue(
                    NetworkUtility.getCallback(
                        isLoading,
                        errorText,
                        metersResponse,
                        object : NetworkCallBack {
                            override fun onComplete(isSuccessful: Boolean) {
                                // setLoading() runs before any error handling, on success and
                                // failure alike.
                                setLoading()
                                if (!isSuccessful) {
                                    if (errorText.value == null) {
                                        errorText.value = context.getString(R.string.unknown_error_envoy)
                                    }
                                    Timber.i("updateMeter - ${context.getString(R.string.unknown_error_envoy)}")
                                }
                                statusListener?.onComplete(isSuccessful)
                            }

                        }
                    )
                )
                // Result of let when a request was queued.
                true

            } ?: run {
                // No Envoy was found: nothing is sent, statusListener is not called, and
                // isPhoneEnvoyConnected becomes false.
                false
            }

    }
}

/*
 * Turns the gateway's meter list into one enabled flag in the repo's areMetersEnabledData, then
 * reports to the optional listener. Storage meters are skipped, production meters are read
 * together with isNoPVSystem, and every other measurement type counts as consumption. A null list
 * only reports false to the listener and leaves the flag untouched. An error sets the flag to
 * isNoPVSystem and records an error with ErrorShow.NONE.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

import timber.log.Timber

/**
 * Callback class for the API call made to check if the site meters are enabled
 * It sets [LiveStatusRepo.areMetersEnabledData] to whether the meters are treated as enabled
 */
class AreMetersEnabledCallback(
    private val callCompleteListener: CallCompleteListener<Any>?,
    private val repo: LiveStatusRepo,
    private val context: Context,
    private val isNoPVSystem:Boolean,
): ApiCallback<ArrayList<MeterResponse>>() {

    override fun onSuccess(response: ArrayList<MeterResponse>?, headers: Headers) {
        var dorveRaDisabled = false
        var consumptionMeterDisabled = false
        var areMetersEnabled = false
        var isProdMeterEnabled = false
        var isConsumptionMeterEnabled = false
        if(null !=response){
            for(meter:MeterResponse in response){
                if(meter.measurementType==MeterMeasurementType.STORAGE.value){
                    continue
                }
                if(meter.measurementType==MeterMeasurementType.PRODUCTION.value){
                    // On a no-PV system the production meter counts as enabled whatever it
                    // reports; if there are several production meters, the last one decides.
                    isProdMeterEnabled = meter.isEnabled || isNoPVSystem
                    Timber.i("Meter Status production :%s", meter.isEnabled)
                    // a meter enabled on the gateway but disabled locally counts as enabled
                    if(!dorveRaDisabled && !consumptionMeterDisabled && meter.isEnabled && SiteDataManager.getInstance().dorveRaDisable){
                        dorveRaDisabled = true
                    }
                }else {
                    // Any measurement type other than storage or production lands here, and the
                    // last such meter decides the value.
                    isConsumptionMeterEnabled = meter.isEnabled
                    Timber.i("Meter Status consumption :%s", meter.isEnabled)
                    if (!dorveRaDisabled && !consumptionMeterDisabled && meter.isEnabled && SiteDataManager.getInstance().consumptionMeterDisable) {
                        consumptionMeterDisabled = true
                    }
                }
            }
            // The local meter status is refreshed before the flag is posted and before the
            // listener is called.
            repo.updateLocalMeterStatus(context)
            // Example: on a PV system with production enabled, consumption disabled and no
            // local-disable flag set, the result is false; with isNoPVSystem, only the consumption
            // meter decides, so an enabled consumption meter gives true.
            areMetersEnabled = if(dorveRaDisabled || consumptionMeterDisabled){
                true
            }else if(isNoPVSystem){
                isConsumptionMeterEnabled
            }else{
                isProdMeterEnabled && isConsumptionMeterEnabled
            }
            Timber.i("areMetersEnabled: $areMetersEnabled")
            repo.areMetersEnabledData.value = areMetersEnabled
            callCompleteListener?.onComplete(true,null)
            return
        }

        callCompleteListener?.onComplete(false,null)
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("are Meters Enabled status error :%s", response)
        callCompleteListener?.onComplete(false,null)
        val errorMsg: String = context.getString(R.string.grid_toggle_require_meters)
        repo.setError(errorMsg, Exception(response.toString()), ErrorShow.NONE, ErrorType.ENVOY)
        // The listener has already been told false before this fallback value is set.
        repo.areMetersEnabledData.value = isNoPVSystem
    }
}

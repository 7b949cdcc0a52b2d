/*
 * Handles the end of a meter-disable request by copying the current meter list, held in a LiveData
 * inside a Ref, into SiteDataManager, then logging the outcome for the meter's measurement type.
 */
package com.dalvaza.installer.repository

import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlin.jvm.internal.Ref
import timber.log.Timber

class DisableMeterCallback(
    private val metersResponse: Ref.ObjectRef<*>,
    private val meter: MeterResponse
) : NetworkUtility.NetworkCallBack {
    override fun onComplete(success: Boolean) {
        // The Ref element is cast to a nullable LiveData of meters. A null element leaves the
        // stored list untouched, and the copy runs whether or not the disable succeeded.
        val metersResponseTemp = metersResponse.element as MutableLiveData<ArrayList<MeterResponse>?>?
        if (metersResponseTemp != null) {
            SiteDataManager.getInstance()
                .meter = metersResponseTemp.value
        }
        if (success) {
            Timber.i(meter.meterMeasurementType.value + " Meter Disabled successfully")
        } else {
            Timber.i(meter.meterMeasurementType.value + " Error : Meter Not Disabled")

        }
    }

}

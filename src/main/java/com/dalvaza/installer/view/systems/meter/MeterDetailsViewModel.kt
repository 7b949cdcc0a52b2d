package com.dalvaza.installer.view.systems.meter

import android.app.Application
import android.content.Context
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

/**
 * View model for the meter details
 */
class MeterDetailsViewModel(application: Application) :
    SelroBexBaseViewModel<MeterDetailsRepo>(application, MeterDetailsRepo()) {

    val meterDetailsRepo = repository

    // API call to update the meter status
    fun updateMeterDetail(context: Context, meter: MeterResponse?) {
        // A null meter makes this a no-op: no request is sent and isMeterUpdated is not changed.
        meter?.let {
            meterDetailsRepo.updateMeter(context, it)
        }
    }

    /**
     * Fetch the envoy data
     */
    fun fetchEnvoyInfo() {
        // Passes no status listener, so the caller gets no completion callback and must watch the
        // repository state instead.
        meterDetailsRepo.fetchEnvoyData(getApplication(), null, false, false)
    }
}

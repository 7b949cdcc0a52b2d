/*
 * Extends the meter selection repository for the meter details screen. It wraps the base Envoy
 * connection and meter update calls with its own status listeners, so the loading state is reset
 * when they finish. After an update it publishes the success flag through isMeterUpdated. For
 * meters whose type is neither production nor storage, it then calls updateGeneratorMeterStatus
 * with false.
 */
package com.dalvaza.installer.view.systems.meter

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import timber.log.Timber

class MeterDetailsRepo : MeterSelectionRepo() {

    private var currentMeterReading = MutableLiveData<MeterReadingsResponse>()

    val isMeterUpdated = MutableLiveData<Boolean>()

    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean,
        statusListener: SelroBexBaseRepo.StatusListener?
    ) {
        super.connectToEnvoy(
            context,
            ip,
            serialNumber,
            fetchStatus,
            isRefreshRequest,
            object : SelroBexBaseRepo.StatusListener {
                // setLoading is called with no argument on completion, whatever the value of
                // isSuccess.
                override fun onComplete(isSuccess: Boolean) {
                    //CHange the message so that we don't end up in some other wrong statuses
                    setLoading()
                }
            }
        )
    }

    // api to update the meter
    fun updateMeter(context: Context, meter: MeterResponse) {
        // show the loading view
        setLoading(context.getString(R.string.loading))
        super.updateMeter(context, meter, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                setLoading()
                // Observers get false on failure as well as true on success.
                isMeterUpdated.value = isSuccess
                Timber.i("Disabling meters -> ${meter.measurementType}")
                // Meter is not Production and consider storage and production types
                if (meter.measurementType != MeterMeasurementType.PRODUCTION.value
                    && meter.measurementType != MeterMeasurementType.STORAGE.value
                ) {
                    // Example: a consumption meter update reaches this call, but production and
                    // storage meters skip it. The call runs even when the update failed.
                    updateGeneratorMeterStatus(context, false)
                }
            }

        })


    }


}

/*
 * Passes the CT repository's LiveData to the CT verification screens and turns its results into UI
 * content. The LiveData fields are the repository's own instances, so values set in the
 * repository's callbacks reach observers directly. getMeters and fetchEnvoyData start the
 * repository's load chain with the application context, and setEnvoy passes the envoy list down to
 * it. getErrorMessagesForCTs maps a validation result to caption lines, and
 * getUIDetailsForCTVerification picks the screen variant.
 */
package com.dalvaza.installer.view.systems.meter

import android.app.Application
import android.content.Context

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.utils.MeterUtils

@StabilityInferred(parameters = 0)
class MeterCTViewModel(application: Application) : MeterConfigViewModel<MeterCTRepo>(application, MeterCTRepo()) {

    /**
     * This is the MeterCTRepo instance given to the superclass constructor.
     */
    private val repo = getRepository()
    val phasePowers: MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>> = repo.phasePowers
    val currentMeterReading: MutableLiveData<MeterReadingsResponse?> = repo.currentMeterReading
    val currentMeter: MutableLiveData<MeterResponse?> = repo.currentMeter
    val meterError: MutableLiveData<MeterEnumData.MeterValidationErrors> = repo.meterError

    /**
     * Returns the error/warning captions for the CT checks, each flagged as an error or not,
     * based on the validation error and the meter type
     */
    fun getErrorMessagesForCTs(
        context: Context, meterType: String,
        error: MeterEnumData.MeterValidationErrors
    ):
            ArrayList<Pair<Boolean, String>> {
        // Each pair's Boolean marks whether the caption is an error. For example,
        // PRODUCTION_CLOSE_TO_ZERO_ISSUE gives two lines: polarity passed (false) and
        // close-to-zero error (true). That error is only reached after the polarity range check
        // has passed.
        val errorList = when (error) {
            MeterEnumData.MeterValidationErrors.PRODUCTION_POLARITY_ISSUE -> {
                arrayListOf(
                    Pair(true, context.getString(R.string.prod_verify_ct_polarity_error))
                )
            }

            MeterEnumData.MeterValidationErrors.PRODUCTION_CLOSE_TO_ZERO_ISSUE -> {
                arrayListOf(
                    Pair(false, context.getString(R.string.verify_ct_polarity_passed)),
                    Pair(true, context.getString(R.string.prod_verify_ct_close_to_zero_error))
                )
            }

            MeterEnumData.MeterValidationErrors.PRODUCTION_NON_ZERO_ISSUE -> {
                arrayListOf(
                    Pair(true, context.getString(R.string.prod_verify_ct_non_zero_error))
                )
            }

            MeterEnumData.MeterValidationErrors.CONSUMPTION_POLARITY_ISSUE -> {
                arrayListOf(
                    Pair(true, context.getString(R.string.cons_verify_ct_polarity_error))
                )
            }

            else -> {
                // ERROR_NONE and any other unlisted value land here. Production gets two passed
                // lines and other types get one, because only production is checked for
                // close-to-zero.
                if (meterType == MeterUtils.PRODUCTION) {
                    arrayListOf(
                        Pair(false, context.getString(R.string.verify_ct_polarity_passed)),
                        Pair(false, context.getString(R.string.prod_verify_ct_close_to_zero_passed))
                    )
                } else {
                    arrayListOf(
                        Pair(false, context.getString(R.string.verify_ct_polarity_passed))
                    )
                }
            }
        }
        return errorList
    }

    fun getMeters(meterType: String) {
        repo.getMeters(getApplication<Application>(), meterType)
    }

    /**
     * Based on meter type and net consumption the screen to be displayed for CT verification
     */
    fun getUIDetailsForCTVerification(meterType: String) =
        if (meterType == MeterUtils.PRODUCTION) {
            MeterEnumData.VerifyCTScreenTypes.PRODUCTION_METER_CT_VERIFY_SCREEN
        } else {
            // A consumption meter measured as net consumption gets the load-and-solar screen; any
            // other value, including a null meter, gets the load-only screen.
            if (currentMeter.value?.measurementType == MeterMeasurementType.NET_CONSUMPTION.value) {
                MeterEnumData.VerifyCTScreenTypes.CONSUMPTION_METER_CT_VERIFY_SCREEN_LOAD_SOLAR
            } else {
                MeterEnumData.VerifyCTScreenTypes.CONSUMPTION_METER_CT_VERIFY_SCREEN_LOAD_ONLY
            }

        }

    /**
     * Returns whatever repo.setEnvoys returns.
     */
    fun setEnvoy(dataList: ArrayList<Envoy>) = repo.setEnvoys(dataList)

    fun fetchEnvoyData() {
        // The repository's override reloads meters for its stored meterType, whatever flags are
        // passed.
        repo.fetchEnvoyData(getApplication<Application>())
    }
}

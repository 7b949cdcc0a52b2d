/*
 * Observes a Boolean that says whether the battery mode was restored, then finishes the screen if
 * a back press is pending. A true value shows a long toast naming the tariff battery mode stored
 * in preferences. Then, if the activity's isBackPressed is set, it runs handleBackPressed, cancels
 * the pending auto-complete callback and closes the activity.
 */
package com.dalvaza.installer.view.meter

import android.app.Application
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast

import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.viewmodel.ConsumptionMeterConfigViewModel

class OnCreateBackPressedObserver<T>(
    private val model: ConsumptionMeterConfigViewModel,
    private val activity: ConsumptionMeterConfigActivity
) : Observer<T> {
    override fun onChanged(t: T) {
        val restored = t as Boolean
        val preference = PreferencesManager.getInstance(activity)
        // This may be null when PreferencesManager gives no instance, and it is read only for the
        // toast text.
        val tariffMode = preference?.tariffBatteryMode
        if (restored) {
            val application = model.getApplication<Application>()
            val message = activity.getString(
                R.string.battery_mode_reverted,
                tariffMode
            )
            try {
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(application, message, Toast.LENGTH_LONG).show()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        if (activity.isBackPressed) {
            activity.handleBackPressed()
            // The callback is removed before finish, so autoCompleteRunnable does not run against
            // a closing activity.
            activity.handler.removeCallbacks(activity.autoCompleteRunnable)
            val enableMeterStepCount = MeterEnumData.ConsumptionScreen.ENABLE_METER.int
            // Result code 121 with METER_SELECTION_PARAM_CIRCUIT set to true is returned only when
            // the flow is on the ENABLE_METER step; on other steps no result is set here.
            if (enableMeterStepCount == activity.consumptionMeterConfigViewModel?.currentStep?.value) {
                val data = Intent()
                data.putExtra("METER_SELECTION_PARAM_CIRCUIT", true)
                activity.setResult(121, data)
            }
            activity.finish()
        }
    }
}

/*
 * Reacts to changes in the consumption meter error value: a non-null error is logged as a failed
 * next-step event. Then, on any step except 5, the host activity's reading report, error icon and
 * reading text are switched between an error look and a normal look. The error message is built
 * from the view model's current meter and system data at the moment the error arrives.
 */
package com.dalvaza.installer.view.meter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.viewmodel.ConsumptionMeterConfigViewModel

class ConsumptionMeterErrorObserver(
    private val model: ConsumptionMeterConfigViewModel,
    private val activity: ConsumptionMeterConfigActivity
) :
    Observer<String?> {

    override fun onChanged(error: String?) {
        if (error != null) {
            activity.nextStepEvent("consumption_next_step_failed")
        }

        // A null step value is not 5, so the views are still updated before any step has been set.
        val step = model.currentStep.value
        // Step 5 reports its reading elsewhere, so the error state is left untouched there
        if (step != 5) {
            val tvReadingReport = activity.findViewById<TextView>(R.id.tvReadingReport)
            val ivErrorIndication = activity.findViewById<ImageView>(R.id.ivErrorIndication)
            val tvConsumptionReading = activity.findViewById<TextView>(R.id.tvConsumptionReading)
            // Each branch ends with the report's visibility: VISIBLE with a red message and error
            // icon when an error is present, GONE otherwise.
            tvReadingReport?.visibility = if (error != null) {
                tvReadingReport?.text =
                    MeterUtils.constructErrorMessage(
                        activity = activity,
                        error = error,
                        meter = activity.consumptionMeterConfigViewModel?.currentMeter?.value as? MeterResponse?,
                        system = activity.consumptionMeterConfigViewModel?.systemData?.value as? EnSystem?,
                        showEnableMeterForBackward = false,
                        errorMsgRes = false
                    )
                tvReadingReport?.setTextColor(
                    ContextCompat.getColor(activity, R.color.lightish_red)
                )
                ivErrorIndication?.visibility = View.VISIBLE
                View.VISIBLE
            } else {
                ivErrorIndication?.visibility = View.GONE

                // The step-one error flag is cleared only when the error is gone and the wizard is
                // back at step 0.
                if (activity.isErrorAtStep1 && model.currentStep.value == 0) {
                    activity.isErrorAtStep1 = false
                }

                View.GONE
            }

            // TextUtils.isEmpty treats both null and an empty string as no error, so an empty
            // error string shows the report but keeps the reading text grey.
            tvConsumptionReading?.setTextColor(
                ContextCompat.getColor(
                    activity,
                    if (TextUtils.isEmpty(error)) R.color.greyish_brown else (R.color.lightish_red)
                )
            )
        }
    }
}

/*
 * Turns each new step number from the consumption meter flow into the matching screen. It updates
 * the step indicator and the header and reading texts, then picks a fragment and swaps it into
 * consumption_meter_container. Steps 0 to 5 map to fixed fragments. The ENABLE_EXPERT and
 * ENABLE_METER values from MeterEnumData are checked after those numbers, and any other value
 * shows the success/error screen. Several fragments are also stored in their class's static
 * mInstance field.
 */
package com.dalvaza.installer.view.meter

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.view.custom.HorizontalStepView
import com.dalvaza.installer.view.systems.meter.EnableMeterFragment
import com.dalvaza.installer.view.systems.meter.production.EnableProdMeterFragment
import com.dalvaza.installer.viewmodel.ConsumptionMeterConfigViewModel

import timber.log.Timber

class OnCreateStepObserver<T>(
    private val model: ConsumptionMeterConfigViewModel,
    private val activity: ConsumptionMeterConfigActivity
) : Observer<T> {
    override fun onChanged(t: T) {
        val subTitleView: AppCompatTextView
        var meteringStatus: MeterReadingsResponse?
        val step = t as Int?
        var fragment: Fragment? = null
        // A null step is ignored and the views stay as they were.
        if (null == step) {
            return
        }
        var horizontalStepView = activity.findViewById<HorizontalStepView>(R.id.hProgressView)
        activity.nextStepEvent("consumption_next_step_success")
        // The indicator counts from 1, so step 2 shows as position 3.
        horizontalStepView.currentStep = step + 1
        subTitleView = activity.findViewById(R.id.tvTitle)
        // the reading steps show whether the site is importing or exporting power
        if (step == 2 || step == 4 || step == 5) {
            val consumptionMeterConfigModel = activity.consumptionMeterConfigViewModel
            if (consumptionMeterConfigModel != null) {
                meteringStatus =
                    consumptionMeterConfigModel.updateUiWithPowerDetails?.value
                var activePower = 0.0f
                if (meteringStatus != null) activePower = meteringStatus.activePower
                // Zero counts as importing: with no reading, activePower stays 0.0 and the
                // importing text shows, while a reading of -1.5 shows exporting.
                if (activePower >= 0) {
                    subTitleView.text = (activity.getString(R.string.net_power_importing))
                } else {
                    subTitleView.text = (activity.getString(R.string.net_power_exporting))
                }
            }
        }
        if (step == 5) {
            activity.findViewById<AppCompatTextView>(
                R.id.tvReadingReport
            )
                .text = (
                    activity.getString(R.string.consumption_readings_look_good_tap_enable_consumption_meter_to_complete_meter_setup)
                    )
            // The production enable fragment is reused for this step, with meterType set to
            // CONSUMPTION_METER.
            fragment = EnableProdMeterFragment()
            EnableProdMeterFragment.mInstance = fragment
            fragment.meterType = "CONSUMPTION_METER"
        } else if (step == 4) {
            fragment = ConsumptionMeterFiveFragment()
            ConsumptionMeterFiveFragment.mInstance = fragment
        } else if (step == 3) {
            // Steps 0 and 3 and the ENABLE_EXPERT screen call updatePowerDetailsView with null
            // instead of a reading.
            ConsumptionMeterConfigActivity.updatePowerDetailsView(activity, null)
            ConsumptionMeterFourFragment.mInstance = ConsumptionMeterFourFragment()
            fragment = ConsumptionMeterFourFragment.mInstance
        } else if (step == 2) {
            // Entering step 2 resets the header colour and hides the reading report and error icon
            // that ProgressAndErrorObserver kind 2 may have shown.
            ConsumptionMeterConfigActivity.changeHeaderTextColor(activity, R.color.greyish_brown)
            val errorView = activity.findViewById<AppCompatTextView>(
                R.id.tvReadingReport
            )
            errorView.visibility = View.GONE
            activity.findViewById<AppCompatImageView>(R.id.ivErrorIndication).visibility = View.GONE
            ConsumptionMeterThreeFragment.mInstance = ConsumptionMeterThreeFragment()
            fragment = ConsumptionMeterThreeFragment.mInstance
        } else if (step == 1) {
            fragment = ConsumptionMeterTwoFragment()
            ConsumptionMeterTwoFragment.mInstance = fragment
        } else if (step == 0) {
            ConsumptionMeterConfigActivity.updatePowerDetailsView(activity, null)
            horizontalStepView =
                activity.findViewById(R.id.hProgressView)
            horizontalStepView.visibility = View.VISIBLE
            ConsumptionMeterOneFragment.mInstance = ConsumptionMeterOneFragment()
            fragment = ConsumptionMeterOneFragment.mInstance
        } else if (step == MeterEnumData.ConsumptionScreen.ENABLE_EXPERT.int) {
            ConsumptionMeterConfigActivity.updatePowerDetailsView(activity, null)
            horizontalStepView =
                activity.findViewById(R.id.hProgressView)
            horizontalStepView.visibility = View.VISIBLE
            // The phase header is hidden only for the expert screen.
            val llheaderPhaseView = activity.findViewById<LinearLayout>(R.id.llPhaseView)
            llheaderPhaseView.visibility = View.GONE
            activity.hideProgressBar()
            // The selected phase is passed as it stands and may be null if the view model holds
            // none.
            fragment = EnableMeterFragment.newInstance(
                "consumption",
                model.selectedPhase?.value
            )
        } else if (step == MeterEnumData.ConsumptionScreen.ENABLE_METER.int) {
            // Both end-screen branches cancel the pending auto-complete callback and hide the
            // progress bar before the success/error fragment is shown.
            activity.handler.removeCallbacks(activity.autoCompleteRunnable)
            activity.hideProgressBar()
            fragment =
                SuccessErrorFragment.newInstance("CONSUMPTION_METER", ConsumptionMeterConfigActivity.isDualEnvoy(activity))
        } else  // display success screen
        {
            activity.handler.removeCallbacks(activity.autoCompleteRunnable)
            activity.hideProgressBar()
            fragment =
                SuccessErrorFragment.newInstance("CONSUMPTION_METER", ConsumptionMeterConfigActivity.isDualEnvoy(activity))
        }
        // The power details stay visible on every step screen and are hidden only on the
        // success/error screen.
        activity.findViewById<View>(R.id.powerDetailsView).visibility =
            if (fragment !is SuccessErrorFragment) View.VISIBLE else View.GONE
        if (fragment != null) {
            try {
                val manager = activity.supportFragmentManager
                val transaction = manager.beginTransaction()
                transaction.setCustomAnimations(
                    R.anim.right_to_left,
                    0,
                    0,
                    R.anim.scale_down
                )
                // Each step goes onto the back stack, so popping it restores the previous step's
                // fragment.
                transaction.addToBackStack(null)
                // The fragment is tagged with its simple class name, which lets it be looked up by
                // that name later.
                transaction.replace(R.id.consumption_meter_container, fragment, fragment.javaClass.simpleName).commit()
                // Applies the commit at once rather than on a later main-loop pass, so the new
                // fragment is attached before onChanged returns.
                manager.executePendingTransactions()
            } catch (e: Exception) {
                // A failed transaction, such as a commit after the activity state was saved, is
                // logged and the previous fragment stays on screen.
                Timber.i("Could Not Execute fragment transactions")
                Timber.e(e)
            }
        }
    }
}

/*
 * Handles the answer to the total home load question. Yes reloads meters when the current
 * reading's active power is not negative. Otherwise it marks an error and shows tips on the
 * step-two screen. Both answers are logged as a total load event.
 */
package com.dalvaza.installer.view.meter

import android.view.View
import android.widget.ImageView

import com.dalvaza.installer.R

/**
 * Total home load question dialog click listener
 *
 */

class TotalHomeLoadButtonListener(
    private val activity: ConsumptionMeterConfigActivity
) : TotalHomeLoadDialogFragment.ButtonClickListener {

    override fun onPositiveButtonClicked(totalHomeLoad: Float?) {
        // A missing reading or active power counts as 0, which passes the check below.
        val value =
            activity.consumptionMeterConfigViewModel?.currentMeterReading?.value?.activePower
                ?: 0.0f
        if (value >= 0) {
            activity.consumptionMeterConfigViewModel?.getMeters()
        } else {
            activity.changeHeaderTextColor(R.color.lightish_red)
            activity.findViewById<ImageView>(R.id.ivErrorIndication).visibility = View.VISIBLE
            // Tips appear only if the fragment shown in the container is
            // ConsumptionMeterTwoFragment.
            val fragment = activity.supportFragmentManager?.findFragmentById(
                R.id.consumption_meter_container
            )
            if (fragment != null && fragment is ConsumptionMeterTwoFragment) {
                fragment.showNegativeReadingTips()
            }
        }
        // The yes event is logged in both branches.
        activity.totalLoadEvent("yes")
    }

    override fun onNegativeButtonClicked() {
        activity.totalLoadEvent("no")
    }
}

/*
 * Reacts to LiveData changes on the consumption meter configuration screen, and the constructor's
 * kind picks the behaviour. For kind 0, the value is a Boolean that shows or hides a
 * non-cancelable progress dialog. That dialog is held in the shared
 * Utility.batteryModeProgressDialog slot, so other code reading the slot sees this observer's
 * dialog. For kind 1, a non-null Boolean is passed to
 * ConsumptionMeterConfigActivity.updateSelroBexStatus. Any other kind does nothing.
 */
package com.dalvaza.installer.view.meter

import android.app.Dialog

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

/**
 * For kinds 0 and 1, target must be a ConsumptionMeterConfigActivity, because both cast it without
 * a check.
 */
class BatteryModeObserver<T>(private val kind: Int, private val target: Any) : Observer<T> {
    override fun onChanged(t: T) {
        when (kind) {
            0 -> {
                // true shows the battery mode progress dialog, false hides it
                val activity = target as ConsumptionMeterConfigActivity
                val show = t as Boolean
                val message = activity.getString(R.string.updating_battery_mode)
                if (show) {
                    val batteryModeProgressDialog = Utility.batteryModeProgressDialog
                    // A new dialog is built only when the slot is empty or its dialog is hidden,
                    // so repeated true values reuse the visible dialog and only reset its text.
                    if (batteryModeProgressDialog == null || !batteryModeProgressDialog.isShowing) {
                        Utility.batteryModeProgressDialog = Dialog(activity)
                        Utility.batteryModeProgressDialog?.setCancelable(false)
                        Utility.batteryModeProgressDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.batteryModeProgressDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Utility.batteryModeProgressDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message
                } else {
                    try {
                        val batteryModeProgressDialog = Utility.batteryModeProgressDialog
                        if (batteryModeProgressDialog != null && batteryModeProgressDialog.isShowing) {
                            batteryModeProgressDialog.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {
                    } finally {
                        // The slot is cleared in finally, so a later true builds a fresh dialog
                        // even if dismiss threw.
                        Utility.batteryModeProgressDialog = null
                    }
                }
            }
            1 -> if (t != null) {
                ConsumptionMeterConfigActivity.updateSelroBexStatus(target as ConsumptionMeterConfigActivity, t as Boolean)
            }
        }
    }
}

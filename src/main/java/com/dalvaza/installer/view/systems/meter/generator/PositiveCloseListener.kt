/*
 * On the positive button of an error dialog, closes the generator meter config activity, passing
 * false for both arguments of its close call.
 */
package com.dalvaza.installer.view.systems.meter.generator

import com.dalvaza.installer.view.meter.GeneratorMeterConfigActivity

import com.dalvaza.installer.view.custom.ErrorDialogFragment

internal class PositiveCloseListener(private val activity: GeneratorMeterConfigActivity) :
    ErrorDialogFragment.PositiveClickListener {

    override fun onPositiveButtonClicked() {
        activity.closeActivity(false, false)
    }
}

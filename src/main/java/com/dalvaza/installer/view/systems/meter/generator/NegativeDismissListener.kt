/*
 * On the negative button of an error dialog, clears the generator meter config activity's flag
 * marking an API failure dialog as shown.
 */
package com.dalvaza.installer.view.systems.meter.generator

import com.dalvaza.installer.view.meter.GeneratorMeterConfigActivity

import com.dalvaza.installer.view.custom.ErrorDialogFragment

internal class NegativeDismissListener(private val activity: GeneratorMeterConfigActivity) :
    ErrorDialogFragment.NegativeClickListener {

    override fun onNegativeButtonClicked() {
        activity.isApiFailureDialogShown = false
    }
}

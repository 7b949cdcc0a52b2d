/*
 * Handles the Configure button of the consumption reconfigure dialog that MeterDataObserver
 * raises. It restarts consumption meter setup and then closes the dialog.
 */
package com.dalvaza.installer.view.meter

import android.content.DialogInterface
import android.text.Spanned
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.utils.DalvazaEventManager

class ConsumptionReConfigureClickListener (private val fragment: MeterSelectionFragment, message: Spanned) : DialogInterface.OnClickListener{

    override fun onClick(di: DialogInterface?, i: Int) {
        // If production is already enabled and configured, or the Envoy type cannot change phase,
        // the phase is derived from the dorveRa value and falls back to PHASE_ONE. Otherwise the
        // user is asked to pick a phase.
        if (fragment.meterSelectionViewModel?.isEnabledAndConfigured("production") == true || !fragment.envoyType.canChangePhase){
            val phase= MeterEnumData.PhaseType.from(
                    fragment.envoyType.getMaxMeterPhase(fragment.meterSelectionViewModel?.dorveRa?.value))
                    ?: MeterEnumData.PhaseType.PHASE_ONE
            val disableMesage =
                    fragment.getString(R.string.consumption_enable_meter)
            // The ensemble flag is passed as false here, whereas the tap path in
            // ConsumptionMeterClickListener computes it from system data.
            fragment.showMeterEnablingDialog(
                    phase,
                    "consumption",
                    disableMesage,false
            )
            // Records the meter location as load with solar. Nothing is logged if getInstance
            // returns null.
            DalvazaEventManager.getInstance(fragment.context)?.logEvent(
                    "consumption_meter_location",
                    DalvazaEventParam(conMeterLocationSet = "Load with solar")
            )
        }else{
            fragment.showPhaseSelectionDialog("consumption")
        }
        // The dialog is dismissed after either branch has requested its next dialog.
        di?.dismiss()
    }
}

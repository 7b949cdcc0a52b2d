/*
 * Handles taps on the meter card keyed "production" in the meter map and follows the same pattern
 * as ConsumptionMeterClickListener. When the phone is connected to the Envoy, an enabled and
 * configured meter opens its detail view with index 1. Any other state starts setup, either
 * through a fixed-phase enabling dialog or through the phase picker. When the phone is
 * disconnected, a configured meter still opens its details and any other state shows a dialog
 * asking the user to connect. All state is read from the view model at tap time.
 */
package com.dalvaza.installer.view.meter

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import timber.log.Timber

class DorveRaClickListener(private val fragment: MeterSelectionFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        Timber.i("production meter clicked")
        // Only the disconnected branch reads this entry.
        val dorveRa =
                fragment.meterSelectionViewModel?.meterMap?.value?.get("production")
        if (fragment.meterSelectionViewModel?.isPhoneEnvoyConnected?.value == true) {
            if (fragment.meterSelectionViewModel?.isEnabledAndConfigured("production") == true) {
                val meterResponse =
                        fragment.meterSelectionViewModel?.dorveRa?.value
                val readings = fragment.meterSelectionViewModel?.dorveRaReading?.value
                // The trailing false fills the same parameter that the generator listener sets
                // from isGeneratorMeterConfiguredAndEnabled.
                fragment.addMeterDetailFragment(
                        1,

                        meterResponse,
                        readings,
                        false
                )
            } else{
                // The branch order is the reverse of the consumption listener: fixed-phase Envoys
                // are checked first.
                if (!fragment.envoyType.canChangePhase){
                    // Here the phase is derived from the consumption meter's value, while the
                    // consumption listener derives it from dorveRa. An unmatched value falls back
                    // to PHASE_ONE.
                    val phase= MeterEnumData.PhaseType.from(
                            fragment.envoyType.getMaxMeterPhase(fragment.meterSelectionViewModel?.consumptionMeter?.value))
                            ?: MeterEnumData.PhaseType.PHASE_ONE
                    val disableMesage =
                            fragment.getString(R.string.production_enable_meter)
                    fragment.showMeterEnablingDialog(
                            phase,
                            "production",
                            disableMesage,
                            false
                    )
                }else{
                    fragment.showPhaseSelectionDialog("production")
                }
                // Logged on both setup paths.
                fragment.addToAnalytics(
                        "set_up_production_meter"
                )

            }
        } else {

            // When the map has no production entry, a null status is passed to isConfigured.
            if (fragment.isConfigured(dorveRa?.status)) {
                val meterResponse =
                        fragment.meterSelectionViewModel?.dorveRa?.value
                val readings = fragment.meterSelectionViewModel?.dorveRaReading?.value

                fragment.addMeterDetailFragment(
                        1,
                        meterResponse,
                        readings,
                        false
                )
            } else {
                val message =
                        fragment.getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration)
                fragment.showSelroBexDialog(message)
            }
        }
    }

}

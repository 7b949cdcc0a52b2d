/*
 * Handles taps on the consumption meter card of MeterSelectionFragment and picks one of three
 * outcomes: open the meter detail view, start meter setup, or ask the user to connect. Every value
 * is read from the fragment's meterSelectionViewModel LiveData at the moment of the tap, so the
 * result follows whatever the observers last posted. When the phone is connected to the Envoy, an
 * enabled and configured meter opens its details. Any other meter state starts setup, either
 * through the phase picker or through the enabling dialog. When the phone is not connected, only a
 * configured meter can be viewed.
 */
package com.dalvaza.installer.view.meter

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import timber.log.Timber

class ConsumptionMeterClickListener(private val fragment: MeterSelectionFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        Timber.i("production meter clicked")
        // This entry is looked up from the meter map, but only the disconnected branch reads it,
        // where its status decides whether details can still be shown.
        val consumptionMeter =
                fragment.meterSelectionViewModel?.meterMap?.value?.get("consumption")
        if (fragment.meterSelectionViewModel?.isPhoneEnvoyConnected?.value == true) {
            if (fragment.meterSelectionViewModel?.isEnabledAndConfigured("consumption") == true) {
                val meterResponse =
                        fragment.meterSelectionViewModel?.consumptionMeter?.value
                val readings = fragment.meterSelectionViewModel?.consumptionMeterReading?.value
                // Passes 2 as the detail index; the production listener passes 1 and the generator
                // listener passes 3.
                fragment.addMeterDetailFragment(2, meterResponse, readings)
            } else {
                // Envoy types that can change phase get the phase picker. Other types use a fixed
                // phase derived from the dorveRa value.
                if (fragment.envoyType.canChangePhase) {
                    fragment.showPhaseSelectionDialog("consumption")
                } else {
                    // getMaxMeterPhase is applied to the dorveRa value. When PhaseType.from finds
                    // no match, the phase falls back to PHASE_ONE.
                    val phase = MeterEnumData.PhaseType.from(
                            fragment.envoyType.getMaxMeterPhase(fragment.meterSelectionViewModel?.dorveRa?.value))
                            ?: MeterEnumData.PhaseType.PHASE_ONE
                    val disableMesage =
                            fragment.getString(R.string.consumption_enable_meter)
                    // The final argument is true only when system data is present and reports an
                    // ensemble system. A null anywhere along that chain gives false.
                    fragment.showMeterEnablingDialog(
                            phase,
                            "consumption",
                            disableMesage,fragment.meterSelectionViewModel?.systemData?.value?.isEnsembleSystem(fragment.context)?:false
                    )
                }
                // Logged on both setup paths, after the dialog has been requested.
                fragment.addToAnalytics(
                        "set_up_consumption_meter"
                )
            }
        } else {
            // Without a connection the meter cannot be set up, so only an already configured meter
            // opens its details. Any other state shows the connect-via-AP-mode prompt.
            if (fragment.isConfigured(consumptionMeter?.status)) {
                val meterResponse =
                        fragment.meterSelectionViewModel?.consumptionMeter?.value
                val readings = fragment.meterSelectionViewModel?.consumptionMeterReading?.value
                fragment.addMeterDetailFragment(2, meterResponse, readings)

            } else {
                val message =
                        fragment.getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration)
                fragment.showSelroBexDialog(message)
            }
        }
    }
}

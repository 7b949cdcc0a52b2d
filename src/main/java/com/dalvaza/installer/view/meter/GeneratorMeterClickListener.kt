/*
 * Handles taps on the generator meter card. An ENABLED or NORMAL generator opens the detail view
 * with index 3, whatever the connection state. Otherwise, when connected, generator setup can
 * start only once the consumption meter is NORMAL or ENABLED. When disconnected, the connect
 * prompt is shown.
 */
package com.dalvaza.installer.view.meter

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.MeterEnumData

class GeneratorMeterClickListener(private val fragment: MeterSelectionFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val consumptionMeter =
            fragment.meterSelectionViewModel?.meterMap?.value?.get("consumption")
        val generatorMeter =
            fragment.meterSelectionViewModel?.meterMap?.value?.get("generator")
        // This check comes before the connectivity check, so an active generator can be viewed
        // while offline.
        if (generatorMeter?.status == EnStatus.ENABLED || generatorMeter?.status == EnStatus.NORMAL) {
            // The detail view receives the consumption meter's response and readings, together
            // with the repo's generator configured-and-enabled flag.
            val meterResponse =
                fragment.meterSelectionViewModel?.consumptionMeter?.value
            val readings = fragment.meterSelectionViewModel?.consumptionMeterReading?.value
            fragment.addMeterDetailFragment(
                3,
                meterResponse,
                readings,
                fragment.meterSelectionViewModel?.repo?.isGeneratorMeterConfiguredAndEnabled() == true
            )
        } else if (fragment.meterSelectionViewModel?.isPhoneEnvoyConnected?.value == true) {
            if (consumptionMeter?.status == EnStatus.NORMAL || consumptionMeter?.status == EnStatus.ENABLED) {
                // Setup always starts in NORMAL mode with PHASE_ONE, and no phase is asked for.
                fragment.startGeneratorMeterActivity(
                    MeterEnumData.MeterEnablingMode.NORMAL,
                    MeterEnumData.PhaseType.PHASE_ONE
                )
            } else {
                // No dialog is shown when the fragment has no context. The dialog's OK button only
                // closes it.
                fragment.context?.let {
                    AlertDialog.Builder(it)
                        .setMessage(R.string.please_configure_consumption_meter_before_generator_meter)
                        .setPositiveButton(R.string.ok_got_it, null)
                        .show()
                }
            }
        } else {
            val message =
                fragment.getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration)
            fragment.showSelroBexDialog(message)
        }
    }
}

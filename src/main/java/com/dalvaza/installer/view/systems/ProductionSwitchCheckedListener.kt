package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment

import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import unnamed.DialogButtonListener

/**
 * Asks for confirmation before turning power production off; turning it on proceeds at once.
 */
class ProductionSwitchCheckedListener(private val fragment: EnvoyDetailsFragment) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (!isChecked) {
            // Cancel and confirm go to DialogButtonListener with indices 0 and 1; the dialog
            // cannot be dismissed any other way, so one of them always runs.
            fragment.context?.let { context ->
                AlertDialog.Builder(context)
                    .setTitle(R.string.title_disable_power_production)
                    .setMessage(R.string.disable_power_production_confirmation)
                    .setNegativeButton(
                        R.string.cancel,
                        DialogButtonListener(0, fragment)
                    )
                    .setPositiveButton(
                        R.string.disable_confirmation,
                        DialogButtonListener(1, fragment)
                    )
                    .setCancelable(false).show()
            }
        } else {
            Utility.showProgressBar(
                context = fragment.activity,
                message = fragment.getString(R.string.loading),
            )
            // false is passed to updatePowerProductionState when the switch is turned on, and a
            // progress dialog stays up while the change is applied.
            fragment.viewModel?.updatePowerProductionState(false)
            fragment.updateProductionSwitch()
        }
    }
}

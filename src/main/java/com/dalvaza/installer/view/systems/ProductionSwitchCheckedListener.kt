/*
 * Handles the power-production switch on EnvoyDetailsFragment. Turning it off asks for
 * confirmation in a non-cancelable dialog, while turning it on sends the change at once. Both
 * paths show a progress bar and call updatePowerProductionState on the fragment's view model, with
 * true when production is being forced off and false when it is turned back on. The private
 * DialogButtonListener carries which dialog button it serves, and after either button the fragment
 * refreshes the switch label and color.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment

import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import android.content.DialogInterface
import androidx.appcompat.widget.SwitchCompat

class ProductionSwitchCheckedListener(private val fragment: EnvoyDetailsFragment) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking only opens the dialog, and nothing is sent until the positive button is
        // pressed. No dialog appears when the fragment has no context.
        if (!isChecked) {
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
            fragment.viewModel?.updatePowerProductionState(false)
            fragment.updateProductionSwitch()
        }
    }
}

/**
 * Buttons of the disable-production confirmation: 0 cancels and turns the switch back on, 1
 * forces production off on the Envoy.
 */
private class DialogButtonListener(
    private val button: Int,
    private val fragment: EnvoyDetailsFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (button == 1) {
            Utility.showProgressBar(
                context = fragment.activity,
                message = fragment.getString(R.string.loading),
            )
            fragment.viewModel?.updatePowerProductionState(true)
        } else {
            // Cancel restores the checked state, looking the switch up by id in the fragment's
            // view, which must exist.
            fragment.requireView().findViewById<SwitchCompat>(R.id.switchPowerProd).isChecked = true
        }
        fragment.updateProductionSwitch()
    }
}

/*
 * Applies a checkbox change in the time-of-use editor to the fragment's mDay, picking the field by
 * the index given at construction: 0 toggles the force-charge section, 1 sets discharging to grid
 * and 2 sets charging from grid, while other indexes do nothing.
 */
package com.dalvaza.installer.view.rates

import android.view.View
import android.widget.CompoundButton
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R
import android.widget.LinearLayout


private val Fragment.cbAllowChargeGrid: CheckBox
    get() = requireView().findViewById(R.id.cbAllowChargeGrid)

private val Fragment.forceChargeContainer: LinearLayout
    get() = requireView().findViewById(R.id.forceChargeContainer)

class CheckedChangeHandler(private val index: Int, private val fragment: EditTimeUseFragment) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (index) {
            0 -> {
                // Forcing a charge also checks the grid-charging box, whose own handler then sets
                // enableChargeFromGrid.
                if (isChecked) fragment.cbAllowChargeGrid.isChecked = true
                if (!isChecked) fragment.mDay?.mustChargeDuration = 0
                fragment.forceChargeContainer.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
            1 -> fragment.mDay?.enableDischargeToGrid = isChecked
            2 -> fragment.mDay?.enableChargeFromGrid = isChecked
        }
    }
}

/*
 * Keeps the two export-limiting checkboxes mutually exclusive and switches the form section that
 * matches the box that changed. The ordinal picks which box this listener belongs to.
 */
package com.dalvaza.installer.view.systems

import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import com.dalvaza.installer.R

class CheckBoxChangeListener (private val ordinal: Int, private val fragment: MainPanelCompatibilityFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Setting the partner box to the opposite value fires that box's listener, which sets this
        // box to its current value. Android sends no event when a box's state does not change, so
        // the pair settles after one round. Any ordinal other than 0 or 1 throws.
        when (ordinal) {
            0 -> {
                (fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent)).isChecked =
                    !isChecked
                fragment.showNecUi(isChecked)
            }
            1 -> {
                fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).isChecked =
                    !isChecked
                fragment.showPcsContinuousCurrentUi(isChecked)
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}

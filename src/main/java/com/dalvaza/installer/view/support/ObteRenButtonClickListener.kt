/*
 * Carries out the clicks of the ObteRen validation sheet according to the action code set by
 * ObteRenValidationBottomSheetFragment. Each click is reported to the sheet's
 * validationClickListener.
 */
package com.dalvaza.installer.view.support

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R

class ObteRenButtonClickListener(
    val action: Int,
    val fragment: ObteRenValidationBottomSheetFragment,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            // Dismissing the dialog can also make onDismiss report onDialogDismissedListener when
            // btnDisconnectPv is already GONE.
            0 -> {
                fragment.dialog?.dismiss()
                fragment.validationClickListener?.onNoClickListener()
            }
            1 -> {
                fragment.dialog?.dismiss()
                fragment.validationClickListener?.onYesClickListener()
            }
            2 -> {
                // Switches the sheet to the production question and hides the disconnect button;
                // once it is GONE, a later dismissal is reported through
                // onDialogDismissedListener.
                fragment.requireView().findViewById<AppCompatTextView>(R.id.tvPowerProductionQun).text =
                    fragment.getString(R.string.did_the_total_production_value_decrease)
                fragment.requireView().findViewById<View>(R.id.layout_power_production).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<Button>(R.id.btnDisconnectPv).visibility =
                    View.GONE
                fragment.requireView()
                    .findViewById<ConstraintLayout>(R.id.clTotalProductionSelectionContainer).visibility =
                    View.VISIBLE
                fragment.validationClickListener?.onDisconnectPvClickListener()
            }
            3 -> {
                // Only reports the reload; the sheet's views are left as they are.
                fragment.validationClickListener?.onReloadClickListener()
            }
            else -> throw NullPointerException()
        }
    }
}

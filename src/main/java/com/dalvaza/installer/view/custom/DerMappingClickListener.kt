/*
 * Handles the Cancel and Save buttons of the DER mapping dialog, chosen by action code 0 or 1.
 * Save reads the text of both spinners and requires at least one of them to equal the iq8_pv
 * string. If neither does, it shows a long toast; if one does, it passes both values to the
 * dialog's derMappingSaveListener. The save path does not dismiss the dialog here.
 */
package com.dalvaza.installer.view.custom

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import com.dalvaza.installer.R

class DerMappingClickListener(private val action: Int, private val owner: Any): View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            // Cancel dismisses without calling the save listener.
            0 -> {
                (owner as DerMappingDialog).dismiss()
            }
            // Each value is selectedItem.toString(), so a spinner with no selection yields the
            // text "null", which fails the match. For example, der1 set to none and der2 set to
            // iq8_pv passes, but der1 set to encharge and der2 set to none is rejected.
            1 -> {
                // Return if neither dropdown has the IQ8 PV value
                if ((owner as DerMappingDialog).requireView()
                        .findViewById<AppCompatSpinner>(R.id.spinnerDer1).selectedItem.toString()
                        != owner.resources.getString(R.string.iq8_pv) &&
                    owner.requireView()
                        .findViewById<AppCompatSpinner>(R.id.spinnerDer2).selectedItem.toString()
                        != owner.resources.getString(R.string.iq8_pv)) {
                    // Show selection error message
                    val activity = owner.activity
                    // The toast is shown only when the fragment still has an activity. A failure
                    // while showing it is caught and printed so that the click does not crash.
                    val message =
                            owner.resources.getString(R.string.der_mapping_value_selection_error)
                    if (activity != null) {
                        try {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    // Returning here skips onSave and leaves the dialog open so the user can
                    // change a selection.
                    return
                }

                // Send data to any interface implementation
               owner.derMappingSaveListener.onSave(
                   der1 = owner
                       .requireView().findViewById<AppCompatSpinner>(R.id.spinnerDer1).selectedItem.toString(),
                   der2 = owner
                       .requireView().findViewById<AppCompatSpinner>(R.id.spinnerDer2).selectedItem.toString()
               )
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}

/*
 * A dialog offering three choices: create an array, scan microinverters or cancel. Each row gets a
 * MicroInvOptionClickHandler with its own action code. The handler reports the choice through
 * listener and then closes the dialog.
 */
package com.dalvaza.installer.view.custom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants

class MicroInvOptionsDialog : DialogFragment() {
    /**
     * Held only in memory, so a fragment that the system rebuilds starts with it null unless it is
     * set again. While it is null, a tap only closes the dialog.
     */
    var listener: OnMicroInvOptionClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_dialog_micro_inv_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps are ignored, so one of the three rows must be tapped.
        isCancelable = false
        // Codes 0, 1 and 2 map to CREATE_ARRAY, SCAN_MICROINVERTERS and CANCEL in the handler.
        view.findViewById<AppCompatTextView>(R.id.tvCreateArray).setOnClickListener(MicroInvOptionClickHandler(0, this@MicroInvOptionsDialog))
        view.findViewById<AppCompatTextView>(R.id.tvScanMI).setOnClickListener(MicroInvOptionClickHandler(1, this@MicroInvOptionsDialog))
        view.findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener(MicroInvOptionClickHandler(2, this@MicroInvOptionsDialog))
    }


    interface OnMicroInvOptionClickListener {
        fun onOptionSelected(option: Constants.MicroInverterScanOptions)
    }
}

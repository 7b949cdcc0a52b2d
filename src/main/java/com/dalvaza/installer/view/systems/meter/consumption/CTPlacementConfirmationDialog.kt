package com.dalvaza.installer.view.systems.meter.consumption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import meter.listeners.PlacementConfirmationClickListener

/**
 * Asks the installer to confirm the consumption CT placement on a site installed with a storage system; the listener hears which button was pressed and the dialog closes.
 */
class CTPlacementConfirmationDialog : DialogFragment() {

    private var buttonClickListener: ButtonClickListener? = null

    interface ButtonClickListener {
        fun onNegativeButtonClicked()
        fun onPositiveButtonClicked()
    }

    companion object {
        @JvmStatic
        fun onPositiveClick(dialog: CTPlacementConfirmationDialog, view: View) {
            dialog.buttonClickListener?.onPositiveButtonClicked()
            dialog.dismiss()
        }

        @JvmStatic
        fun onNegativeClick(dialog: CTPlacementConfirmationDialog, view: View) {
            dialog.buttonClickListener?.onNegativeButtonClicked()
            dialog.dismiss()
        }
    }

    fun setButtonClickListener(listener: ButtonClickListener) {
        buttonClickListener = listener
    }

    /**
     * The listener is not saved in arguments, so a dialog recreated after a configuration change
     * could not report its answer and is dismissed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_ct_placement_confirmation, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the two buttons close the dialog, so the answer cannot be skipped.
        isCancelable = false
        view.findViewById<View>(R.id.btnPositive).setOnClickListener(PlacementConfirmationClickListener(this, 0))
        view.findViewById<View>(R.id.btnNegative).setOnClickListener(PlacementConfirmationClickListener(this, 1))
    }
}

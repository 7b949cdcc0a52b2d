/*
 * Shows a non-cancelable, full-width dialog whose three buttons each report one
 * Constants.EnchargeScanOptions value to a caller-supplied callback and then dismiss the dialog.
 */
package com.dalvaza.installer.view.custom

import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.databinding.LayoutDialogEnchargeOptionsBinding
import com.dalvaza.installer.utils.Constants

/**
 * Dialog to choose the encharge options.
 * 1. Scan Encharge
 * 2. Create Array
 * 3. Cancel
 */

class EnchargeOptionsDialog : DialogFragment() {
    private var binding: LayoutDialogEnchargeOptionsBinding? = null

    /**
     * This must be set through setOnOptionsSelectedListener before any button is tapped, because
     * an unset lateinit throws on first use.
     */
    private lateinit var onOptionsClicked: (Constants.EnchargeScanOptions) -> Unit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LayoutDialogEnchargeOptionsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The width is reapplied on each resume to the display width, with the height wrapping the
     * content.
     */
    override fun onResume() {
        super.onResume()
        val displayMetrics = DisplayMetrics()
        // From API 30 on, the activity's display supplies its real metrics; older versions read
        // the default display's metrics through the window manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.display?.getRealMetrics(displayMetrics)
        } else {
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }
        val width = displayMetrics.widthPixels
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps no longer close the dialog, so the buttons are the only
        // way out.
        isCancelable = false

        // In each handler the callback runs before dismiss, and Cancel also reports a value
        // instead of closing silently.
        binding?.btnCreateStorageArray?.setOnClickListener { view ->
            onOptionsClicked(Constants.EnchargeScanOptions.CREATE_ARRAY)
            dismiss()
        }

        binding?.btnScanEnc?.setOnClickListener { view ->
            onOptionsClicked(Constants.EnchargeScanOptions.SCAN_ENCHARGES)
            dismiss()
        }

        binding?.btnCancel?.setOnClickListener { view ->
            onOptionsClicked(Constants.EnchargeScanOptions.CANCEL)
            dismiss()
        }
    }

    fun setOnOptionsSelectedListener(listener: (Constants.EnchargeScanOptions) -> Unit) {
        onOptionsClicked = listener
    }
}

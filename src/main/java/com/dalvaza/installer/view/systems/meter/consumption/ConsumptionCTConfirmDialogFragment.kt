/*
 * Asks the installer to confirm that an extra PV source sits between the production and
 * consumption CTs, before the positive step goes on. The backup choice passed to the constructor
 * selects the diagram and the title, and whether a confirmation checkbox is needed. With full
 * backup, or partial backup with a backup sub panel, the checkbox is hidden and the positive
 * button starts enabled. Otherwise the button stays disabled until the box is ticked. The dialog
 * cannot be cancelled, and the positive button notifies the listener and then dismisses.
 */
package com.dalvaza.installer.view.systems.meter.consumption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnsembleDeviceRequest

/**
 * Arguments passed through the constructor, and the listener, are lost when the system recreates
 * the fragment, so a recreated dialog is dismissed.
 */
class ConsumptionCTConfirmDialogFragment(
    private val isFullBackUpSelected: Boolean,
    private val partialSubType: EnsembleDeviceRequest.ConsumptionMonitor
) : DialogFragment() {

    /**
     * If it is null, the positive button only dismisses the dialog.
     */
    var buttonClickListener: ButtonClickListener? = null
    /**
     * Set in onViewCreated from the backup choice and applied to the diagram at the end of that
     * method.
     */
    private var imageRes = 0

    interface ButtonClickListener {
        fun onPositiveButtonClicked()
    }

    /**
     * Used on recreation; such a dialog has neither the backup choice nor the listener and is
     * dismissed in onCreate.
     */
    constructor() : this(isFullBackUpSelected = false, partialSubType = EnsembleDeviceRequest.ConsumptionMonitor.NONE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null saved state marks a recreated instance, which has lost its arguments.
        if (savedInstanceState != null) dismiss()
    }

    private fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The positive button is enabled only while the checkbox is ticked; this listener matters
        // only when the checkbox is shown.
        requireView().findViewById<AppCompatTextView>(R.id.btnPositive).isEnabled = isChecked
    }

    private fun onPositiveClick(view: View) {
        buttonClickListener?.onPositiveButtonClicked()
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_consumption_confirm_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        val window = this.dialog?.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back and outside taps do not close it, so it closes only through the positive button or
        // the recreation path.
        isCancelable = false
        requireView().findViewById<AppCompatTextView>(R.id.titleView).text = context?.getString(R.string.verify_non_microgrid_pv_connection)

        // Full backup wins over the sub type: with full backup set, a BACKUP_SUB_PANEL sub type
        // still gets the whole home image.
        imageRes = if(isFullBackUpSelected) {
            R.drawable.ic_whole_home_backup_confirm_img_two_new
        } else if(partialSubType == EnsembleDeviceRequest.ConsumptionMonitor.BACKUP_SUB_PANEL) {
            R.drawable.ic_partial_home_back_for_panel_two_new
        } else {
            R.drawable.ic_partial_home_backup_three_new
        }

        // Full backup and the backup sub panel share one title; every other partial sub type, NONE
        // included, gets the other one.
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
            if (isFullBackUpSelected) {
                context?.getString(R.string.verify_the_additional_pv_bw_prod_and_consmp_ct)
            } else if (partialSubType == EnsembleDeviceRequest.ConsumptionMonitor.BACKUP_SUB_PANEL) {
                context?.getString(R.string.verify_the_additional_pv_bw_prod_and_consmp_ct)
            } else {
                context?.getString(R.string.when_an_additional_pv_source_is_in_bw_prod_and_consmp_ct)
            }

        // The confirmation checkbox is only required for partial backup without a backup sub panel
        val checkBoxLayout = requireView().findViewById<View>(R.id.layoutCheckBox)
        // Stays false for partial backup without a sub panel, which is the only case that shows
        // the checkbox.
        var isHideCheckBoxLayout = false

        if (isFullBackUpSelected) {
            isHideCheckBoxLayout = true
        } else if (partialSubType == EnsembleDeviceRequest.ConsumptionMonitor.BACKUP_SUB_PANEL) {
            isHideCheckBoxLayout = true
        }

        // When the checkbox is visible, the button starts disabled and onCheckedChanged turns it
        // on.
        requireView().findViewById<AppCompatTextView>(R.id.btnPositive).isEnabled = isHideCheckBoxLayout

        checkBoxLayout.visibility = if (isHideCheckBoxLayout) View.GONE else View.VISIBLE
        checkBoxLayout.findViewById<AppCompatCheckBox>(R.id.checkBox)
            .apply {
                text =
                    getString(R.string.added_second_set_cts_message)
                setOnCheckedChangeListener { buttonView, isChecked ->
                    onCheckedChanged(
                        buttonView,
                        isChecked
                    )
                }
            }

        requireView().findViewById<AppCompatImageView>(R.id.imageDiagram).setImageResource(imageRes)
        requireView().findViewById<AppCompatTextView>(R.id.btnPositive).setOnClickListener {
            onPositiveClick(it)
        }
    }
}

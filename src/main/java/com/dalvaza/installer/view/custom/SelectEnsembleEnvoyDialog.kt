/*
 * Lets the user either confirm one Envoy from a preset list or switch to entering a new one, then
 * reports the choice to the host. Callers set envoys, selectedEnvoySerialNo and expectedEnvoyCount
 * before the dialog is created, because onCreateDialog reads them once to choose between the
 * select layout and the add layout. Taps on the serial field and on the scan icon go out through
 * onClickListener, and the host answers with updateSerialNumber. Continue passes
 * selectedEnvoySerialNo, plus whether the add layout was showing, to envoySelectedListener. The
 * companion functions hold all the click handling and take the fragment as a parameter.
 */
package com.dalvaza.installer.view.custom

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.google.android.material.textfield.TextInputLayout

class SelectEnsembleEnvoyDialog : DialogFragment() {

    /**
     * Acts as both input and output: before creation it names the Envoy to preselect, and
     * afterwards it holds the serial reported on Continue.
     */
    var selectedEnvoySerialNo: String? = null
    /**
     * Receives the chosen serial, and true when the add layout rather than the select layout was
     * showing at confirmation.
     */
    var envoySelectedListener: ((envoySerialNo: String, newlyAdded: Boolean) -> Unit)? =
        null
    private var existingEnvoysSize: Int = 0
    /**
     * Invoked with true when the serial field is tapped and with false when the scan icon is
     * tapped.
     */
    var onClickListener: ((isAddEnvoy: Boolean) -> Unit)? = null
    /**
     * When this is positive and differs from the number of envoys, an extra row for a new Envoy is
     * offered.
     */
    var expectedEnvoyCount: Int? = 0
    var envoys: List<Envoy>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val dialogLayout =
            layoutInflater.inflate(R.layout.dialog_select_ensemble_envoy, null)

        val tvAddEnvoy: AppCompatTextView = dialogLayout.findViewById(R.id.tvAddEnvoy)
        val addEnvoyLayout: View = dialogLayout.findViewById(R.id.addEnvoyLayout)
        val selectEnvoyLayout: ConstraintLayout = dialogLayout.findViewById(R.id.selectEnvoyLayout)
        val tvInfo: AppCompatTextView = dialogLayout.findViewById(R.id.tvInfo)

        var envoyList: MutableList<EnvoyOption>? = null
        var selectedItem: EnvoyOption? = null
        // With at least one envoy the select layout is shown; otherwise the add layout is shown
        // and Continue stays disabled until a serial arrives.
        if ((envoys?.size ?: 0) > 0) {
            tvAddEnvoy.visibility = View.GONE
            addEnvoyLayout.visibility = View.GONE
            selectEnvoyLayout.visibility = View.VISIBLE
            tvInfo.text = resources.getText(R.string.choose_ensemble_envoy_message)

            envoyList = envoys?.map {
                EnvoyOption(
                    "${resources.getString(R.string.envoy)} - ${it.serialNumber}",
                    it.serialNumber
                )
            }?.toMutableList()

            // Prefers the entry matching the preset serial and falls back to the first; with
            // envoys A and B, a preset of B picks B, while null or an unknown serial picks A.
            selectedItem = envoyList?.firstOrNull {
                it.serialNo == selectedEnvoySerialNo
            } ?: envoyList?.first()

            dialogLayout.findViewById<AppCompatTextView>(R.id.tvSelectedEnvoy).text =
                selectedItem?.title
            // Written back so that Continue reports the shown Envoy even if the user never opens
            // the picker.
            selectedEnvoySerialNo = selectedItem?.serialNo

            existingEnvoysSize = envoys?.size ?: 0
            // Add a row to add a new Envoy
            if ((expectedEnvoyCount ?: 0) > 0 && (expectedEnvoyCount != null && expectedEnvoyCount != existingEnvoysSize)
            ) {

                envoyList?.add(
                    EnvoyOption(
                        resources.getString(R.string.new_envoy_to_be_scanned),
                        null
                    )
                )
            }

        } else {
            tvAddEnvoy.visibility = View.VISIBLE
            addEnvoyLayout.visibility = View.VISIBLE
            selectEnvoyLayout.visibility = View.GONE
            tvInfo.text = this@SelectEnsembleEnvoyDialog.resources.getText(
                R.string.add_ensemble_envoy_message
            )
        }

        dialogLayout.findViewById<TextInputLayout>(
            R.id.tilSelectPhase
        ).visibility = View.GONE

        dialogLayout.findViewById<AppCompatTextView>(R.id.tvSelectedEnvoy)?.setOnClickListener { view ->
            onEnvoySelectorClick(
                this@SelectEnsembleEnvoyDialog,
                selectedItem,
                envoyList,
                dialogLayout,
                view
            )
        }

        dialogLayout.findViewById<TextInputLayout>(R.id.tilSerialNumber).hint =
            this@SelectEnsembleEnvoyDialog.getString(R.string.scan_device_s, "Envoy")
        dialogLayout.findViewById<CustomEditText>(R.id.etSerialNumber)
            .setOnClickListener { view -> onAddEnvoyClick(this@SelectEnsembleEnvoyDialog, view) }

        dialogLayout.findViewById<ImageView>(R.id.ivScanAction)
            .setOnClickListener { view -> onSkipEnvoyClick(this@SelectEnsembleEnvoyDialog, view) }

        builder.setView(dialogLayout)

        builder.setPositiveButton(
            resources.getString(R.string._continue)
        ) { dialogInterface, which ->
            onConfirmButtonClick(this@SelectEnsembleEnvoyDialog, dialogInterface, which)
        }
        builder.setNegativeButton(
            resources.getString(R.string.cancel)
        ) { dialogInterface, which ->
            onCancelButtonClick(dialogInterface, which)
        }
        val dialog = builder.create()
        // Buttons exist only once the dialog is shown, so Continue is enabled here, and only when
        // the envoy list is non-empty.
        dialog.setOnShowListener {
            val alertDialog: AlertDialog = this@SelectEnsembleEnvoyDialog.dialog as AlertDialog
            val positive: Button? = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positive?.isEnabled = (this@SelectEnsembleEnvoyDialog.envoys?.size ?: 0) > 0
        }

        // Logs the info text chosen above, which differs between select mode and add mode.
        ActivationLogUtils.logInfoPopupEvent(
            context,
            message = dialogLayout.findViewById<AppCompatTextView>(R.id.tvInfo).text.toString()
        )

        return dialog
    }

    /**
     * Called by the host after a scan. It must run while the dialog exists, because the non-null
     * cast below fails otherwise, and it enables Continue for whatever serial was passed,
     * including null.
     */
    fun updateSerialNumber(serialNumber: String?) {
        this.selectedEnvoySerialNo = serialNumber
        getDialog()?.findViewById<CustomEditText>(R.id.etSerialNumber)?.setText(serialNumber)

        val alertDialog: AlertDialog = dialog as AlertDialog
        val positive: Button? = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positive?.isEnabled = true
    }

    /**
     * Bottom-sheet entry; the new-Envoy placeholder carries a null serial, which the selection
     * callback treats as the switch into add mode.
     */
    class EnvoyOption(private val text: String, val serialNo: String?) : Option() {
        override val title: String
            get() = text
        override val uniqueId: String
            get() = serialNo ?: ""
    }

    companion object {
        @JvmStatic

        private fun onSkipEnvoyClick(
            dialog: SelectEnsembleEnvoyDialog,
            view: View
        ) {
            dialog.onClickListener?.invoke(false)
        }

        @JvmStatic
        private fun onEnvoySelectorClick(
            dialog: SelectEnsembleEnvoyDialog,
            selectedItem: EnvoyOption?,
            envoyList: MutableList<EnvoyOption>?,
            dialogLayout: View,
            view: View
        ) {
            val fm: FragmentManager = dialog.childFragmentManager
            val title: String = dialog.resources.getString(R.string.select_envoy)
            // Opens the option sheet under request type 1 with the list built in onCreateDialog,
            // including any placeholder row.
            DialogUtils.showBottomSheet(
                fm,
                title,
                selectedItem,
                envoyList,
                1,
                object : BottomOptionsSheet.BottomOptionsSelected<EnvoyOption> {
                    override fun onBottomOptionsSelected(
                        requestType: Int,
                        option: EnvoyOption?,
                        position: Int
                    ) {
                        // A null or empty serial means the placeholder was picked: the dialog
                        // flips to the add layout and disables Continue until updateSerialNumber
                        // enables it again.
                        if (option?.serialNo.isNullOrEmpty()) {
                            dialogLayout.findViewById<AppCompatTextView>(R.id.tvAddEnvoy).visibility =
                                View.VISIBLE
                            dialogLayout.findViewById<View>(R.id.addEnvoyLayout).visibility =
                                View.VISIBLE
                            dialogLayout.findViewById<ConstraintLayout>(R.id.selectEnvoyLayout).visibility =
                                View.GONE
                            dialogLayout.findViewById<AppCompatTextView>(
                                R.id.tvInfo
                            ).text = dialog.resources.getText(R.string.add_ensemble_envoy_message)

                            val alertDialog: AlertDialog = dialog.dialog as AlertDialog
                            val positive: Button? = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            positive?.isEnabled = false

                        } else {
                            // A real Envoy was picked: its title replaces the shown selection and
                            // its serial becomes the value reported on Continue.
                            dialogLayout.findViewById<AppCompatTextView>(R.id.tvSelectedEnvoy).text =
                                option?.title
                            dialog.selectedEnvoySerialNo = option?.serialNo.toString()

                            val alertDialog: AlertDialog = dialog.dialog as AlertDialog
                            val positive: Button? = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            positive?.isEnabled = true
                        }

                        dialogLayout.findViewById<TextInputLayout>(
                            R.id.tilSelectPhase
                        ).visibility = View.GONE
                    }
                })
        }

        @JvmStatic
        private fun onConfirmButtonClick(
            fragment: SelectEnsembleEnvoyDialog,
            dialogInterface: DialogInterface,
            which: Int
        ) {
            val dialog: Dialog? = fragment.dialog
            val selectEnvoyLayout: ConstraintLayout? = dialog?.findViewById(R.id.selectEnvoyLayout)
            // The select layout is hidden exactly when the dialog is in add mode, so that is what
            // newlyAdded reports.
            val newlyAdded: Boolean = selectEnvoyLayout?.visibility == View.GONE

            // When selectedEnvoySerialNo is null the listener is skipped, but the dialog still
            // dismisses.
            fragment.selectedEnvoySerialNo?.let {
                fragment.envoySelectedListener?.invoke(it, newlyAdded)
            }

            dialogInterface.dismiss()
        }

        @JvmStatic
        private fun onCancelButtonClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        @JvmStatic
        private fun onAddEnvoyClick(dialog: SelectEnsembleEnvoyDialog, view: View) {
            dialog.onClickListener?.invoke(true)
        }
    }
}

/*
 * Shows a dialog listing the encharges next to the envoys in a RecyclerView, where tapping a row
 * opens a bottom sheet of envoy serial numbers. The choice is written back into that device's
 * reportingEnvoy by onBottomOptionsSelected, so the encharges list is changed in place. Save then
 * passes that list to onSaveClick. newInstance supplies both lists, and setOnSaveClickListener
 * must run before Save is tapped, because onSaveClick is lateinit.
 */
package com.dalvaza.installer.view.custom

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.systems.daltenor.encharge.UnassignedEnchargesAdapter

class AssignEnvoyToEnchargeDialog : DialogFragment(),
    BottomOptionsSheet.BottomOptionsSelected<EnvoySn> {

    lateinit var onSaveClick: (List<EnsembleDevice>?) -> Unit
    private var encharges: List<EnsembleDevice>? = null
    private var envoys: List<Envoy>? = null
    /**
     * Stays -1 until the adapter callback records a tapped row, and it is then used as the index
     * of the device that onBottomOptionsSelected updates.
     */
    private var selectedPos = -1

    companion object {
        fun newInstance(
            encharges: List<EnsembleDevice>,
            envoys: List<Envoy>
        ): AssignEnvoyToEnchargeDialog {
            val dialog = AssignEnvoyToEnchargeDialog()
            dialog.encharges = encharges
            dialog.envoys = envoys
            return dialog
        }
    }

    fun setOnSaveClickListener(onSaveClick: (List<EnsembleDevice>?) -> Unit) {
        this.onSaveClick = onSaveClick
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater: LayoutInflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_assign_envoy_to_encharge, null)
        view.findViewById<RecyclerView>(R.id.rvUnassignedEncharges).layoutManager =
            LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.rvUnassignedEncharges).adapter =
            UnassignedEnchargesAdapter(encharges, envoys) { position, selectedEnvoy ->
                selectedPos = position
                // If envoys is null, the chain stops here, so neither the sheet nor the toast
                // appears; an empty list shows the toast instead.
                envoys?.map { EnvoySn(it.serialNumber) }?.apply {
                    if (isNotEmpty()) {
                        // The row's current envoy is wrapped as the preselected option, and this
                        // dialog receives the selection callback.
                        DialogUtils.showBottomSheet(
                            childFragmentManager,
                            getString(R.string.choose_envoy),
                            EnvoySn(selectedEnvoy),
                            this,
                            110,
                            this@AssignEnvoyToEnchargeDialog
                        )
                    } else {
                        Utility.showToast(context, getString(R.string.no_envoys_found))
                    }
                }
            }
        builder.setView(view)
        builder.setPositiveButton(
            resources.getString(R.string.save)
        ) { di: DialogInterface, _: Int ->
            di.dismiss()
            // Hands back the same list the dialog was built with, now holding any reportingEnvoy
            // values picked in the bottom sheet.
            onSaveClick(encharges)
        }
        builder.setNegativeButton(
            resources.getString(R.string.cancel)
        ) { di: DialogInterface, _: Int ->
            /**Dismiss Button click event*/
            di.dismiss()
        }
        // Logs the popup each time the dialog is created.
        ActivationLogUtils.logInfoPopupEvent(
            context, getString(R.string.assign_envoy),
            getString(R.string.encharges_are_not_assigned_to_an_envoy)
        )
        return builder.create()
    }

    override fun onBottomOptionsSelected(requestType: Int, option: EnvoySn?, position: Int) {
        // The adapter is found again through the dialog's view, and the whole list is redrawn so
        // the changed row shows its new envoy.
        encharges?.get(selectedPos)?.reportingEnvoy = option?.serialNumber.toString()
        (dialog?.findViewById<RecyclerView>(R.id.rvUnassignedEncharges)?.adapter as UnassignedEnchargesAdapter).notifyDataSetChanged()
    }
}

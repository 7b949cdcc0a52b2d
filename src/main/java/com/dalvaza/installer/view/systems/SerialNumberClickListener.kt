/*
 * Routes clicks from the device serial-number list by view id, and every branch reads its row
 * position from the clicked view's tag. Edit taps open serial entry. Scan taps either drive the
 * inline barcode workflow for micro inverters, clear an existing serial, or open entry. Clear taps
 * ask for confirmation before nulling the row. The subtitle and phase views open
 * BottomOptionsSheet pickers for envoy and phase, and cleared rows are followed by adapter
 * notifications and a done-button re-check.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment
import com.dalvaza.installer.view.systems.daltenor.scan.PhaseSelectionListener

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.code.barcodescan.camera.WorkflowModel
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.custom.BottomOptionsSheet

class SerialNumberClickListener(private val fragment: AddDeviceSerialNumbersFragment) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.txt_serial_number -> {
                    AnalyticsUtil.getInstance().logEvent(fragment.context, "serial_edit_option_tap", null)
                    // The tag must hold an Int row position, or this cast throws.
                    val posEdit = it.tag as Int
                    // Micro inverters also call setNextScanItemView for this row; the edit path
                    // passes 1 where the scan path passes 0.
                    if (fragment.type == DeviceType.MICRO_INVERTERS) {
                        fragment.setNextScanItemView(posEdit)
                    }
                    fragment.startSerialNumberActivity(posEdit, 1,fragment.dataSet[posEdit])
                }
                R.id.txt_serial_number_clear -> {
                    val activity = fragment.activity
                    val message = fragment.getString(R.string.sure_to_clear)
                    Utility.displayConfirmation(activity, message, {
                        // The position is read inside the confirm callback, so nothing changes if
                        // the user cancels, because the second lambda is empty.
                        val selectedPosition = v.tag as Int
                        fragment.dataSet[selectedPosition] = null
                        fragment.requireView().findViewById<RecyclerView>(R.id.deviceList).adapter?.notifyItemChanged(selectedPosition)
                        // Also refreshes the item at index dataSet.size, one past the last entry,
                        // after the clear.
                        fragment.requireView().findViewById<RecyclerView>(R.id.deviceList).adapter?.notifyItemChanged(fragment.dataSet.size)

                        fragment.checkDoneButtonStatus()
                    },{ })
                }
                R.id.txt_serial_number_scan -> {
                    AnalyticsUtil.getInstance().logEvent(fragment.context, "serial_scan_option_tap", null)
                    val posScan = it.tag as Int
                    if (fragment.type == DeviceType.MICRO_INVERTERS) {
                        // For micro inverters scanning stays on this screen: the workflow goes
                        // back to DETECTING, this row is marked by setNextScanItemView, and the
                        // whole list redraws.
                        fragment.workflowModel.setWorkflowState(WorkflowModel.WorkflowState.DETECTING)
                        fragment.setNextScanItemView(posScan)
                        fragment.requireView().findViewById<RecyclerView>(R.id.deviceList).adapter?.notifyDataSetChanged()

                    } else {
                        // Other types toggle here: a row that already has a serial is cleared at
                        // once, without the clear button's confirmation, while a null or empty
                        // serial opens entry.
                        if (!TextUtils.isEmpty(fragment.dataSet[posScan]?.serialNumber)) {
                            fragment.dataSet[posScan] = null
                            fragment.requireView().findViewById<RecyclerView>(R.id.deviceList).adapter?.notifyItemChanged(posScan)
                            fragment.requireView().findViewById<RecyclerView>(R.id.deviceList).adapter?.notifyItemChanged(fragment.dataSet.size)

                            fragment.checkDoneButtonStatus()
                        } else {
                            fragment.startSerialNumberActivity(posScan, 0,fragment.dataSet[posScan])
                        }
                    }
                }
                R.id.txt_subtitle -> {
                    AnalyticsUtil.getInstance().logEvent(fragment.context, "serial_envoy_option_tap", null)
                    val posI = it.tag as Int
                    val device= fragment.dataSet[posI]
                    // currentPosition records which row the picker result belongs to; this sheet
                    // reports to the fragment itself and is skipped when fragmentManager is null.
                    fragment.currentPosition=posI
                    fragment.isScanning = false
                    fragment.fragmentManager?.let { manager ->
                        val title = fragment.getString(R.string.choose_envoy)
                        val info=EnvoySn(device?.envoySerialNumber?:"")
                        val list=fragment.envoys
                        val selector =
                            BottomOptionsSheet(title, list)
                        selector.currentItem = info
                        // Both pickers share dialogType 100 and the same show tag, so they differ
                        // only in the listener attached.
                        selector.dialogType = 100
                        selector.listener = fragment
                        selector.show(manager, "${BottomOptionsSheet::class.java.simpleName} : Requester : 100")
                    }
                }
                R.id.txt_acb_phase -> {
                    val pos = it.tag as Int
                    val current = fragment.dataSet[pos]
                    fragment.currentPosition = pos
                    fragment.activity?.let { activity ->
                        val title = fragment.getString(R.string.select_phase)
                        // A missing row or phase_num falls back to 0, and an unmatched label falls
                        // back to an empty label for the preselected item.
                        val phaseText = MeterEnumData.PhaseTypeString.getLabel(current?.phase_num ?: 0) ?: ""
                        val info = AddDeviceSerialNumbersFragment.Phase(phaseText)
                        val phaseNames = fragment.resources.getStringArray(R.array.acb_phases).toList()
                        // subList(0, size) keeps every name, and fragment.phases is rebuilt from
                        // the string array on each tap.
                        fragment.phases = phaseNames.subList(0, phaseNames.size)
                            .map { AddDeviceSerialNumbersFragment.Phase(it) }
                        // Phase choices go to a PhaseSelectionListener built from this click
                        // listener and the current row, not to the fragment.
                        val listener = PhaseSelectionListener(this, current)
                        val selector = BottomOptionsSheet(title, fragment.phases)
                        selector.currentItem = info
                        selector.dialogType = 100
                        selector.listener = listener
                        selector.show(
                            activity.supportFragmentManager,
                            "${BottomOptionsSheet::class.java.simpleName} : Requester : 100"
                        )
                    }
                }

            }
        }
    }
}

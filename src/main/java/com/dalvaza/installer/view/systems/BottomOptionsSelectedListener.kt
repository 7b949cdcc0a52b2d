/*
 * Stores the phase picked in a bottom options sheet as the fragment's selectedPhase. It then
 * writes that phase into the dataSet row at currentPosition, marks the row valid, and redraws the
 * whole deviceList.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.SerialNumber
import com.dalvaza.installer.view.custom.BottomOptionsSheet

internal class BottomOptionsSelectedListener(private val outer: AddDeviceSerialNumbersOnViewCreated1,
                                             private val serial: SerialNumber
) :
    BottomOptionsSheet.BottomOptionsSelected {
    override fun onBottomOptionsSelected(
        column: Int,
        option: Option?,
        position: Int
    ) {
        // The cast assumes the sheet offers Phase options; a null option stays null.
        outer.outer.selectedPhase = option as AddDeviceSerialNumbersFragment.Phase?

        if (position >= 0 && outer.outer.currentPosition != null) {
            outer.outer.currentPosition?.let {
                // currentPosition is converted with toInt, so it must be a valid index into
                // dataSet.
                val current = it.toInt()
                // An empty row gets a new SerialNumber so that the phase has somewhere to be
                // stored.
                if (outer.outer.dataSet[current] == null) {
                    outer.outer.dataSet[current] = SerialNumber()
                }
                outer.outer.dataSet[current]?.apply {
                    // When getValue returns null, phase_num becomes 0.
                    phase_num = MeterEnumData.PhaseTypeString.getValue(outer.outer.selectedPhase?.value ?: "") ?: 0
                }
                outer.outer.dataSet[current]?.apply {
                    valid = true
                }
                val recyclerView: RecyclerView = outer.outer.requireView().findViewById(R.id.deviceList)
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }
}

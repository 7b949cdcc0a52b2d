/*
 * Stores the phase picked from a bottom sheet on the fragment and, while a row is being edited,
 * writes that phase into the row's serial number entry, marks it valid and redraws the list.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.view.custom.BottomOptionsSheet

class PhaseSelectionListener(private val fragment: AddDeviceSerialNumbersFragment) : BottomOptionsSheet.BottomOptionsSelected<AddDeviceSerialNumbersFragment.Phase>
 {
    override fun onBottomOptionsSelected(
        requestType: Int,
        option: AddDeviceSerialNumbersFragment.Phase?,
        position: Int
    ) {
        fragment.selectedPhase = option
        fragment.phase = position
        // A negative position, or no current row, only records the selection.
        if (position >= 0 && fragment.currentPosition != null) {
            val currentPos = fragment.currentPosition!!.toInt()
            if(fragment.dataSet[currentPos] == null) {
                // An empty slot gets a fresh entry so the phase has somewhere to go.
                fragment.dataSet[currentPos] = SerialNumber()
            }
            fragment.dataSet[currentPos]?.phaseNum = MeterEnumData.PhaseTypeString.getValue(option?.value ?: "") ?: 0
            fragment.dataSet[currentPos]?.isValid = true
            fragment.binding.rvDeviceList?.adapter?.notifyDataSetChanged()
        }
    }
}

/*
 * Handles a pick from a bottom options sheet by storing the chosen option in a shared reference
 * and passing its value to the fragment's view model as the location type.
 */
package com.dalvaza.installer.view.systems.meter

import com.dalvaza.installer.utils.GeneralOption
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import kotlin.jvm.internal.Ref

class MeterLocationOptionSelected(private val currentLocation: Ref.ObjectRef<GeneralOption>, private val fragment: MeterSelectionFragment) : BottomOptionsSheet.BottomOptionsSelected<GeneralOption> {
    override fun onBottomOptionsSelected(requestType: Int, selectedValue: GeneralOption?, adapterPosition: Int) {
        // A null pick changes neither the reference nor the view model.
        if (selectedValue == null) return
         currentLocation.element = selectedValue
        fragment.meterSelectionViewModel.setLocationType(selectedValue.value)
    }

}

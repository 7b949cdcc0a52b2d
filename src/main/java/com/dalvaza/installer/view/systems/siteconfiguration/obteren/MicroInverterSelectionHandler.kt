package com.dalvaza.installer.view.systems.siteconfiguration.obteren

/**
 * Raised when a microinverter row of the PV shedding list is ticked or unticked.
 */
interface MicroInverterSelectionHandler {
    fun onSelected(position: Int, isChecked: Boolean)
}

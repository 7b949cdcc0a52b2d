/*
 * Declares a sealed event type that has a single case, which carries the data for the switch-off
 * dialog.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.ActivationData
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice

sealed class DCSwitchOnOffEvents {

    /**
     * The response is private, so outside code cannot read it, though it still takes part in
     * equality.
     */
    data class ShowDcSwitchOffDialog(
        val system: EnSystem,
        private val response: ActivationData?,
        val deviceType: DeviceType,
        val devicesListOffline: ArrayList<EnsembleDevice>,
    ) : DCSwitchOnOffEvents()

}

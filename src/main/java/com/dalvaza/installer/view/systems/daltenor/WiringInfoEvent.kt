/*
 * A sealed event with one case, which carries the system, device type, offline devices, online
 * flag and DC switch popup flag for a wiring-info dialog.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import java.util.ArrayList

sealed class WiringInfoEvent {
  data class ShowWiringInfoDialog(
    val enSystem: EnSystem?,
    val deviceType: DeviceType,
    val devicesListOffline: ArrayList<EnsembleDevice>,
    val isOnline: Boolean,
    val showDcSwitchPopup: Boolean,
  ) : WiringInfoEvent()
}

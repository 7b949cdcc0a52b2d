/*
 * Saves ensemble data after the DC switch off dialog, reading device type and offline list from
 * the event, which must be ShowDcSwitchOffDialog or the cast throws.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.view.systems.DCSwitchOnOffEvents

class ShowDcSwitchOffDialogAction(
    private val fragment: AddDeviceSerialNumbersFragment,
    private val event: DCSwitchOnOffEvents
) : () -> Unit
{
    override fun invoke() =
        fragment.viewModel.saveEnsembleDataAfterShowingDCSWithcPopUp(
            fragment.context,
            (event as DCSwitchOnOffEvents.ShowDcSwitchOffDialog).deviceType,
            (event).devicesListOffline
        )
}

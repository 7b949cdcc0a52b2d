/*
 * Saves ensemble data once the DC switch popup is done, reading device type and offline list from
 * the event, which must be ShowWiringInfoDialog or the cast throws.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.view.systems.daltenor.WiringInfoEvent

class SaveWiringInfoAfterDcPopup(
    private val fragment: AddDeviceSerialNumbersFragment,
    private val event: WiringInfoEvent
) : () -> Unit
{
    override fun invoke() =
        fragment.viewModel.saveEnsembleDataAfterShowingDCSWithcPopUp(
            fragment.context,
            (event as WiringInfoEvent.ShowWiringInfoDialog).deviceType,
            (event).devicesListOffline
        )
}

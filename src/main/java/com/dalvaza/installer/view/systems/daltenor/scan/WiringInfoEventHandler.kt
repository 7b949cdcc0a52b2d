/*
 * When the event asks for the DC switch popup, saving waits behind the fragment's warning dialog
 * via SaveWiringInfoAfterDcPopup; otherwise the view model saves at once, also passing the event's
 * online flag.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.view.systems.daltenor.WiringInfoEvent

class WiringInfoEventHandler(
    private val event: WiringInfoEvent,
    private val fragment: AddDeviceSerialNumbersFragment
) : () -> Unit
{
    override fun invoke() =
        if ((event as WiringInfoEvent.ShowWiringInfoDialog).showDcSwitchPopup) {
            fragment.showEnchargeDcSwitchWarningDialogIfRequiredAndThenProceed(
                event.enSystem,
                SaveWiringInfoAfterDcPopup(fragment, event)
            )
        }
        else {
            fragment.viewModel.saveEnsembleDataAfterShowingIQBatteryWiringInfoDialog(
                fragment.context,
                event.enSystem,
                event.deviceType,
                event.devicesListOffline,
                event.isOnline
            )
        }
}

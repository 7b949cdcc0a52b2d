/*
 * Handles DialogInterface clicks for dialogs belonging to MeterSelectionFragment. It forwards the
 * dialog and the clicked index to one of four fragment dispatch methods, chosen by the selector.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment;

public final class MeterSelectionDialogClickListener implements DialogInterface.OnClickListener {
    public final MeterSelectionFragment fragment;
    public final int selector;

    public MeterSelectionDialogClickListener(MeterSelectionFragment meterSelectionFragment, int i) {
        this.selector = i;
        this.fragment = meterSelectionFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.selector;
        MeterSelectionFragment meterSelectionFragment = this.fragment;
        // 0 is ZalriZo confirm, 1 is ZalriZo selected and 2 is generator meter confirm. Any other
        // value goes to consumption reconfigure confirm.
        switch (i2) {
            case 0:
                MeterSelectionFragment.dispatchZalriZoConfirm(meterSelectionFragment, dialogInterface, i);
                return;
            case 1:
                MeterSelectionFragment.dispatchZalriZoSelected(meterSelectionFragment, dialogInterface, i);
                return;
            case 2:
                MeterSelectionFragment.dispatchGeneratorMeterConfirm(meterSelectionFragment, dialogInterface, i);
                return;
            default:
                MeterSelectionFragment.dispatchConsumptionReConfigureConfirm(meterSelectionFragment, dialogInterface, i);
                return;
        }
    }
}

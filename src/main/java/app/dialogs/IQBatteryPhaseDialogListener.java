/*
 * Sends a dialog button click to one of three IQBatteryPhaseValidationFragment handlers. Each
 * receives the stored fragment, the dialog and the button code, in that order.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationFragment;

public final class IQBatteryPhaseDialogListener implements DialogInterface.OnClickListener {
    // selects which fragment callback onClick forwards to
    public final int kind;
    public final IQBatteryPhaseValidationFragment fragment;

    public IQBatteryPhaseDialogListener(IQBatteryPhaseValidationFragment iQBatteryPhaseValidationFragment, int i) {
        this.kind = i;
        this.fragment = iQBatteryPhaseValidationFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kind 0 targets showSwitchIntentDialog$lambda$23 and kind 1 targets
        // maximizeActiveArrays$lambda$14. Kind 2 and every other value fall through to the
        // unsaved-exit handler.
        switch (this.kind) {
            case 0:
                IQBatteryPhaseValidationFragment.showSwitchIntentDialog$lambda$23(this.fragment, dialogInterface, i);
                return;
            case 1:
                IQBatteryPhaseValidationFragment.maximizeActiveArrays$lambda$14(this.fragment, dialogInterface, i);
                return;
            default:
                IQBatteryPhaseValidationFragment.showUnsavedExitAlertDialog$lambda$36$lambda$34(this.fragment, dialogInterface, i);
                return;
        }
    }
}

/*
 * Bridges dialog button presses to four static DorveRaConfigActivity handlers, passing the dialog
 * and the button index unchanged. The integer kind set at construction decides the handler: 0
 * calls onSkipWizardYes, 1 calls openPhaseConfirmDialog, 2 calls onAlertDialogConfirm, and every
 * other value calls confirmPolarityFlip.
 */
package dorvera;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity;

public final class DorveRaDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which activity callback this listener forwards to
    public final int kind;
    public final DorveRaConfigActivity activity;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        DorveRaConfigActivity dorveRaConfigActivity = this.activity;
        // The switch reads kind, not the button index i, so the same handler runs whichever button
        // the listener is attached to. The handler receives i if it needs to tell the buttons
        // apart.
        switch (kind) {
            case 0:
                DorveRaConfigActivity.onSkipWizardYes(dorveRaConfigActivity, dialogInterface, i);
                return;
            case 1:
                DorveRaConfigActivity.openPhaseConfirmDialog(dorveRaConfigActivity, dialogInterface, i);
                return;
            case 2:
                DorveRaConfigActivity.onAlertDialogConfirm(dorveRaConfigActivity, dialogInterface, i);
                return;
            default:
                DorveRaConfigActivity.confirmPolarityFlip(dorveRaConfigActivity, dialogInterface, i);
                return;
        }
    }

    public DorveRaDialogClickListener(DorveRaConfigActivity dorveRaConfigActivity, int i) {
        this.kind = i;
        this.activity = dorveRaConfigActivity;
    }
}

/*
 * Handles a dialog button press for DevModeActivity by passing the activity, the dialog and the
 * pressed button index to one of two static handlers. actionId 0 leads to the logout-confirmation
 * handler, and any other id leads to clearing credentials.
 */
package com.dalvaza.installer.view.dev;

import android.content.DialogInterface;

public final class DevModeClickListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final DevModeActivity activity;

    public DevModeClickListener(DevModeActivity devModeActivity, int i) {
        this.actionId = i;
        this.activity = devModeActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.actionId;
        DevModeActivity devModeActivity = this.activity;
        // The button index i is forwarded unchanged, so each handler decides what to do for
        // positive, negative or neutral presses.
        switch (i2) {
            case 0:
                DevModeActivity$initSecondaryLogin$2$1.showLogoutConfirmationLambda(devModeActivity, dialogInterface, i);
                return;
            default:
                DevModeActivity.clearCredentialsLambda(devModeActivity, dialogInterface, i);
                return;
        }
    }
}

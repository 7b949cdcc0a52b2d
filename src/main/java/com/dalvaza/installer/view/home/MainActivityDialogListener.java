/*
 * Handles a MainActivity dialog button press by forwarding the activity, the dialog and the button
 * index to one of two static handlers. actionId 0 goes to a dialog button handler set up in
 * onCreate, and any other id loads the profile settings.
 */
package com.dalvaza.installer.view.home;

import android.content.DialogInterface;

public final class MainActivityDialogListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final MainActivity activity;

    public MainActivityDialogListener(MainActivity mainActivity, int i) {
        this.actionId = i;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.actionId;
        MainActivity mainActivity = this.activity;
        // The button index is passed through, so each handler can tell which dialog button was
        // pressed.
        switch (i2) {
            case 0:
                MainActivity$onCreate$4$1.onDialogButtonClick(mainActivity, dialogInterface, i);
                return;
            default:
                MainActivity.onLoadProfileSettingsClickLambda(mainActivity, dialogInterface, i);
                return;
        }
    }
}

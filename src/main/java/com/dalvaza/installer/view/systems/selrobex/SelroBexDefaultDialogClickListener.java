/*
 * Dialog click listener that passes the dialog and the clicked button to one of two
 * negative-button handlers, chosen by actionId.
 */
package com.dalvaza.installer.view.systems.selrobex;

import android.content.DialogInterface;

public final class SelroBexDefaultDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog handler runs
    public final int actionId;

    public SelroBexDefaultDialogClickListener(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.actionId) {
            case 0:
                SelroBexFragment$showEnvoyNetworkConnectUI$1$1$1$2.onDialogNegativeClicked(dialog, which);
                break;
            // Every id other than 0, such as 1, reaches the checkAndConnectAPmode handler.
            default:
                SelroBexFragment$checkAndConnectAPmode$1.onDialogNegativeClicked(dialog, which);
        }

    }
}

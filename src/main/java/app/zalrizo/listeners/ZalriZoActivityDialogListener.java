/*
 * Dispatches dialog button presses for a ZalriZoConfigActivity to one of five static handlers on
 * that class, picked by the construction-time id. It forwards the dialog and the which value that
 * Android supplies for the pressed button.
 */
package app.zalrizo.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.meter.storage.ZalriZoConfigActivity;

public final class ZalriZoActivityDialogListener implements DialogInterface.OnClickListener {
    public final int id;
    public final ZalriZoConfigActivity activity;

    public ZalriZoActivityDialogListener(ZalriZoConfigActivity zalriZoConfigActivity, int id) {
        this.id = id;
        this.activity = zalriZoConfigActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int id = this.id;
        ZalriZoConfigActivity zalriZoConfigActivity = this.activity;
        // Ids 0 to 3 pick the first four handlers. Every other id falls to onFifthDialogClick, so
        // id 4 and id 9 behave the same.
        switch (id) {
            case 0:
                ZalriZoConfigActivity.onFirstDialogClick(zalriZoConfigActivity, dialogInterface, which);
                return;
            case 1:
                ZalriZoConfigActivity.onSecondDialogClick(zalriZoConfigActivity, dialogInterface, which);
                return;
            case 2:
                ZalriZoConfigActivity.onThirdDialogClick(zalriZoConfigActivity, dialogInterface, which);
                return;
            case 3:
                ZalriZoConfigActivity.onFourthDialogClick(zalriZoConfigActivity, dialogInterface, which);
                return;
            default:
                ZalriZoConfigActivity.onFifthDialogClick(zalriZoConfigActivity, dialogInterface, which);
                return;
        }
    }
}

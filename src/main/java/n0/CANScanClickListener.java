/*
 * Sends a click to one of two static CANScanDialog handlers according to the integer fixed at
 * construction, passing the held dialog and the clicked view.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.CANScanDialog;

public final class CANScanClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final CANScanDialog dialog;

    public CANScanClickListener(CANScanDialog canScanDialog, int id) {
        this.id = id;
        this.dialog = canScanDialog;
    }

    @Override
    public final void onClick(View view) {
        // Any id other than 0, negative ones included, takes the second handler.
        switch (this.id) {
            case 0:
                CANScanDialog.onFirstClick(this.dialog, view);
                return;
            default:
                CANScanDialog.onSecondClick(this.dialog, view);
                return;
        }
    }
}

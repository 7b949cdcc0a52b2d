/*
 * Dialog button listener that forwards the dialog and the pressed button to a handler chosen by
 * kind. Kinds 0 and 1 go to the first and second handlers on AddDeviceSerialNumbersFragment, and
 * any other value goes to CameraXPreviewActivity.
 */
package app.view.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment;
import com.dalvaza.installer.view.systems.daltenor.scan.CameraXPreviewActivity;

public final class ScanDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * The target must be the fragment for kinds 0 and 1 and the activity otherwise. A mismatch
     * surfaces only when a button is pressed.
     */
    public ScanDialogClickListener(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    /**
     * n is the which value that DialogInterface supplies, a button constant or an item position,
     * passed through unchanged.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.kind) {
            default: {
                CameraXPreviewActivity.onDialogButtonClick((CameraXPreviewActivity)this.target, dialogInterface, n);
                return;
            }
            case 1: {
                AddDeviceSerialNumbersFragment.onSecondDialogButtonClick((AddDeviceSerialNumbersFragment)this.target, dialogInterface, n);
                return;
            }
            case 0: 
        }
        AddDeviceSerialNumbersFragment.onFirstDialogButtonClick((AddDeviceSerialNumbersFragment)this.target, dialogInterface, n);
    }
}

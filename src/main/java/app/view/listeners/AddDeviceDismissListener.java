/*
 * Captures a serial number, a count, a label and two flags when the listener is built. When the
 * dialog is dismissed, it forwards them, with the dialog, to
 * AddDeviceSerialNumbersFragment.onDialogDismissed.
 */
package app.view.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment;

public final class AddDeviceDismissListener implements DialogInterface.OnDismissListener {
    public final int count;
    public final AddDeviceSerialNumbersFragment fragment;
    public final boolean isPrimary;
    public final boolean isSecondary;
    public final String label;
    public final String serialNumber;

    /**
     * Values are stored as given in final fields, so the dismiss handler receives what was passed
     * here, not anything the fragment changed later.
     */
    public AddDeviceDismissListener(AddDeviceSerialNumbersFragment addDeviceSerialNumbersFragment, String serialNumber, int n, String label, boolean isPrimary, boolean isSecondary) {
        this.fragment = addDeviceSerialNumbersFragment;
        this.serialNumber = serialNumber;
        this.count = n;
        this.label = label;
        this.isPrimary = isPrimary;
        this.isSecondary = isSecondary;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The argument order must match the handler's parameter list, with the dialog interface
        // last.
        AddDeviceSerialNumbersFragment.onDialogDismissed(this.fragment, this.serialNumber, this.count, this.label, this.isPrimary, this.isSecondary, dialogInterface);
    }
}

/*
 * Routes clicks from the serial-number scan screen to four handlers with the stored fragment:
 * switching the camera, toggling the torch, the scanner button and the tooltip, picked by the kind
 * fixed at construction.
 */
package app.view.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberScanFragment;

public final class SerialNumberScanClickListener implements View.OnClickListener {
    public final int kind;
    public final SerialNumberScanFragment fragment;

    public SerialNumberScanClickListener(SerialNumberScanFragment serialNumberScanFragment, int i) {
        this.kind = i;
        this.fragment = serialNumberScanFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        SerialNumberScanFragment serialNumberScanFragment = this.fragment;
        // Kinds 0, 1 and 2 map one to one; kind 3 and any other value, for example -1, reach the
        // tooltip handler.
        switch (i) {
            case 0:
                SerialNumberScanFragment.onSwitchCameraClick(serialNumberScanFragment, view);
                return;
            case 1:
                SerialNumberScanFragment.onTorchButtonClick(serialNumberScanFragment, view);
                return;
            case 2:
                SerialNumberScanFragment.onScannerButtonClick(serialNumberScanFragment, view);
                return;
            default:
                SerialNumberScanFragment.onToolTipClick(serialNumberScanFragment, view);
                return;
        }
    }
}

/*
 * Click listener that pairs AddDeviceSerialNumbersFragment with a serial number. The constructor
 * overload used fixes kind, and onClick calls the first or second serial-number click handler with
 * the fragment, the serial number and the view.
 */
package app.view.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment;

public final class SerialNumberClickListener
implements View.OnClickListener {
    public final AddDeviceSerialNumbersFragment fragment;
    public final int kind;
    public final String serialNumber;

    /**
     * The String-first parameter order selects kind 1, which routes to onSecondSerialNumberClick.
     */
    public SerialNumberClickListener(String serialNumber, AddDeviceSerialNumbersFragment addDeviceSerialNumbersFragment) {
        this.kind = 1;
        this.serialNumber = serialNumber;
        this.fragment = addDeviceSerialNumbersFragment;
    }

    /**
     * The fragment-first order selects kind 0 and the first handler, so swapping the argument
     * order at a call site changes which handler runs.
     */
    public SerialNumberClickListener(AddDeviceSerialNumbersFragment addDeviceSerialNumbersFragment, String serialNumber) {
        this.kind = 0;
        this.fragment = addDeviceSerialNumbersFragment;
        this.serialNumber = serialNumber;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            default: {
                AddDeviceSerialNumbersFragment.onSecondSerialNumberClick(this.fragment, this.serialNumber, view);
                return;
            }
            case 0: 
        }
        AddDeviceSerialNumbersFragment.onFirstSerialNumberClick(this.fragment, this.serialNumber, view);
    }
}

/*
 * Forwards LiveData values to the micro-inverter validation fragment: kind 0 delivers a DeviceInfo
 * to its device handler, and any other kind delivers a String to its message handler.
 */
package app.view.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.DeviceInfo;
import com.dalvaza.installer.view.systems.microvalidation.MicroInverterValidationFragment;

public final class MicroInverterObserver implements Observer {
    // Selects which handler of the fragment receives the value
    public final int kind;
    public final MicroInverterValidationFragment fragment;

    public MicroInverterObserver(MicroInverterValidationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                MicroInverterValidationFragment.onDeviceInfoChanged(this.fragment, (DeviceInfo) obj);
                return;
            // Every kind but 0 comes here, so the value must then be a String or null, or the cast
            // throws.
            default:
                MicroInverterValidationFragment.onMessageChanged(this.fragment, (String) obj);
                return;
        }
    }
}

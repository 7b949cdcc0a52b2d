/*
 * Acts as a LiveData observer for DeviceAndArrayFragment. Each instance is tied by kind to one of
 * ten static handlers, and the value it receives is cast to the type that handler expects before
 * the call. One class therefore serves every observed stream on that screen, and the kind given
 * must match the stream the instance is registered on.
 */
package view.systems.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment;

import java.util.List;

public final class DeviceAndArrayObserver implements Observer {
    public final int kind;
    public final DeviceAndArrayFragment fragment;

    public DeviceAndArrayObserver(DeviceAndArrayFragment deviceAndArrayFragment, int i) {
        this.kind = i;
        this.fragment = deviceAndArrayFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // The casts run before each handler is called. If a stream emits a type other than the one
        // its kind expects, such as a String reaching kind 0, a ClassCastException is thrown. A
        // null value passes every cast unchanged.
        switch (this.kind) {
            case 0:
                DeviceAndArrayFragment.onRefreshFlagChanged(this.fragment, (Boolean) obj);
                return;
            case 1:
                DeviceAndArrayFragment.onDeviceStatusListChanged(this.fragment, (List) obj);
                return;
            case 2:
                DeviceAndArrayFragment.onSystemChanged(this.fragment, (EnSystem) obj);
                return;
            case 3:
                DeviceAndArrayFragment.onLoadingStateChanged(this.fragment, (String) obj);
                return;
            case 4:
                DeviceAndArrayFragment.onDialogMessageChanged(this.fragment, (String) obj);
                return;
            case 5:
                DeviceAndArrayFragment.onPhoneConnectionChanged(this.fragment, (Boolean) obj);
                return;
            case 6:
                DeviceAndArrayFragment.onSystemSiteUpdated(this.fragment, (EnSystem) obj);
                return;
            case 7:
                DeviceAndArrayFragment.onIeeeIgIncompatible(this.fragment, (String) obj);
                return;
            case 8:
                DeviceAndArrayFragment.onIeeeIqIncompatible(this.fragment, (String) obj);
                return;
            // Kind 9 and every other value outside 0 to 8 reach this branch, which treats the
            // value as a String error message.
            default:
                DeviceAndArrayFragment.onUnexpectedErrorMessage(this.fragment, (String) obj);
                return;
        }
    }
}

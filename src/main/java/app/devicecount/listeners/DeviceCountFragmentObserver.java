/*
 * Serves as a single androidx Observer for many observed values of a DeviceCountFragment. The id
 * chosen at construction decides both which static handler on DeviceCountFragment gets the update
 * and what type the untyped value is cast to. Each observed source must be paired with the id
 * whose cast matches what it emits, because a mismatch throws ClassCastException only when a value
 * arrives.
 */
package app.devicecount.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment;
import com.dalvaza.installer.view.systems.zallerio.SvmZalleRioResource;

public final class DeviceCountFragmentObserver implements Observer {
    public final int id;
    public final DeviceCountFragment fragment;

    public DeviceCountFragmentObserver(DeviceCountFragment deviceCountFragment, int id) {
        this.id = id;
        this.fragment = deviceCountFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int id = this.id;
        DeviceCountFragment deviceCountFragment = this.fragment;
        // A null update passes every cast below and reaches its handler as null.
        switch (id) {
            case 0:
                DeviceCountFragment.onSystemChanged(deviceCountFragment, (EnSystem) obj);
                return;
            case 1:
                DeviceCountFragment.onFirstFlagChanged(deviceCountFragment, (Boolean) obj);
                return;
            case 2:
                DeviceCountFragment.onFirstTextChanged(deviceCountFragment, (String) obj);
                return;
            case 3:
                DeviceCountFragment.onSecondTextChanged(deviceCountFragment, (String) obj);
                return;
            case 4:
                DeviceCountFragment.onThirdTextChanged(deviceCountFragment, (String) obj);
                return;
            case 5:
                DeviceCountFragment.onSecondFlagChanged(deviceCountFragment, (Boolean) obj);
                return;
            case 6:
                DeviceCountFragment.onThirdFlagChanged(deviceCountFragment, (Boolean) obj);
                return;
            case 7:
                DeviceCountFragment.onZalleRioChanged(deviceCountFragment, (SvmZalleRioResource) obj);
                return;
            case 8:
                DeviceCountFragment.onFourthTextChanged(deviceCountFragment, (String) obj);
                return;
            case 9:
                DeviceCountFragment.onFifthTextChanged(deviceCountFragment, (String) obj);
                return;
            // Ids 10 and above, and negative ids, expect a Double. For example, id 10 routes a
            // Double update to onValueChanged.
            default:
                DeviceCountFragment.onValueChanged(deviceCountFragment, (Double) obj);
                return;
        }
    }
}

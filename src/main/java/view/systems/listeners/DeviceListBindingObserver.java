/*
 * Observes LiveData for DeviceListFragment and forwards each emitted value, together with the
 * fragment and its view binding, to one of three static update methods. The kind picks the method
 * and the cast applied to the value: a String for kind 0, a Boolean for kind 1, and a List for any
 * other kind.
 */
package view.systems.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.databinding.FragmentDeviceListBinding;
import com.dalvaza.installer.view.systems.daltenor.DeviceListFragment;

import java.util.List;

public final class DeviceListBindingObserver implements Observer {
    public final int kind;
    public final FragmentDeviceListBinding binding;
    public final DeviceListFragment fragment;

    /**
     * The two-argument constructor always sets kind 0, the refresh-state observer, so callers need
     * no kind for that case.
     */
    public DeviceListBindingObserver(FragmentDeviceListBinding fragmentDeviceListBinding, DeviceListFragment deviceListFragment) {
        this.kind = 0;
        this.binding = fragmentDeviceListBinding;
        this.fragment = deviceListFragment;
    }

    /**
     * The three-argument constructor takes the kind explicitly. Its parameter order, fragment
     * before binding, differs from the two-argument form.
     */
    public DeviceListBindingObserver(DeviceListFragment deviceListFragment, FragmentDeviceListBinding fragmentDeviceListBinding, int i) {
        this.kind = i;
        this.fragment = deviceListFragment;
        this.binding = fragmentDeviceListBinding;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                // This is the only handler that takes the binding before the fragment. The other
                // two take the fragment first.
                DeviceListFragment.updateRefreshState(
                        binding,
                        fragment,
                        (String) obj);
                return;
            case 1:
                DeviceListFragment.updateApModeStatus(
                        fragment,
                        binding,
                        (Boolean) obj);
                return;
            default:
                DeviceListFragment.applyDeviceList(
                        fragment,
                        binding,
                        (List) obj);
                return;
        }
    }
}

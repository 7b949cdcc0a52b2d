/*
 * Routes LiveData values to one of six static DeviceProvisioningListFragment handlers, bound per
 * instance by the selector, casting each value to the type its handler takes.
 */
package app.provision.callbacks;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.hems.data.room.HemsDeviceEntity;
import com.dalvaza.installer.view.systems.provision.DeviceProvisioningListFragment;

import java.util.ArrayList;

/**
 * LiveData observer for DeviceProvisioningListFragment. The {@code selector}
 * picks which of the fragment's handlers receives the value.
 */
public final class ProvisionListObserver implements Observer {
    public final int selector;
    public final DeviceProvisioningListFragment fragment;

    public ProvisionListObserver(DeviceProvisioningListFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        // Selector 0 expects a Boolean, 1 a HemsDeviceEntity, 3 an ArrayList, and 2, 4 and the
        // default a String. A List that is not an ArrayList makes selector 3 throw
        // ClassCastException, while a null value passes the cast.
        switch (selector) {
            case 0: DeviceProvisioningListFragment.access$onViewCreated$lambda$4(fragment, (Boolean) value); return;
            case 1: DeviceProvisioningListFragment.access$onViewCreated$lambda$6(fragment, (HemsDeviceEntity) value); return;
            case 2: DeviceProvisioningListFragment.access$onViewCreated$lambda$0(fragment, (String) value); return;
            case 3: DeviceProvisioningListFragment.access$onViewCreated$lambda$3(fragment, (ArrayList) value); return;
            case 4: DeviceProvisioningListFragment.access$onViewCreated$lambda$1(fragment, (String) value); return;
            case 5: default: DeviceProvisioningListFragment.access$onViewCreated$lambda$2(fragment, (String) value); return;
        }
    }
}

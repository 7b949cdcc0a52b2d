/*
 * Forwards clicks to one of three static DeviceProvisioningListFragment handlers, passing the
 * captured fragment and the clicked view.
 */
package app.provision.callbacks;

import android.view.View;

import com.dalvaza.installer.view.systems.provision.DeviceProvisioningListFragment;

/**
 * Click listener for DeviceProvisioningListFragment. The {@code selector}
 * picks which of the fragment's click handlers is called.
 */
public final class ProvisionListClickListener implements View.OnClickListener {
    public final int selector;
    /**
     * Held by this listener and given to the handler as its first argument.
     */
    public final DeviceProvisioningListFragment fragment;

    public ProvisionListClickListener(DeviceProvisioningListFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // No type check is needed because every handler takes a View. Selectors other than 0 and
        // 1, for instance 7, fall to the third handler.
        switch (selector) {
            case 0: DeviceProvisioningListFragment.access$onViewCreated$lambda$11(fragment, v); return;
            case 1: DeviceProvisioningListFragment.access$onViewCreated$lambda$12(fragment, v); return;
            case 2: default: DeviceProvisioningListFragment.access$onViewCreated$lambda$5(fragment, v); return;
        }
    }
}

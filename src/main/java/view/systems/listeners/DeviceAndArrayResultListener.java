/*
 * Receives fragment results for DeviceAndArrayFragment and hands the request key and the bundle
 * unchanged to one of two static handlers. Kind 0 selects the first handler, and every other value
 * selects the second.
 */
package view.systems.listeners;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment;

public final class DeviceAndArrayResultListener implements FragmentResultListener {
    public final int kind;
    public final DeviceAndArrayFragment fragment;

    public DeviceAndArrayResultListener(DeviceAndArrayFragment deviceAndArrayFragment, int i) {
        this.kind = i;
        this.fragment = deviceAndArrayFragment;
    }

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        switch (this.kind) {
            case 0:
                DeviceAndArrayFragment.onHemsDeviceAddedResult(this.fragment, str, bundle);
                break;
            // Any non-zero kind lands here.
            default:
                DeviceAndArrayFragment.onSelreRoAddedResult(this.fragment, str, bundle);
                break;
        }
    }
}

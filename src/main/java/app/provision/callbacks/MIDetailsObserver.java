/*
 * Feeds LiveData values into one of two static handlers on MIDetailsDialogFragment, passing the
 * captured fragment along with the value cast to the type that handler expects.
 */
package app.provision.callbacks;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.DeviceInfo;
import com.dalvaza.installer.view.systems.provision.MIDetailsDialogFragment;

/**
 * LiveData observer for MIDetailsDialogFragment. The {@code selector} picks
 * which of the fragment's handlers receives the value.
 */
public final class MIDetailsObserver implements Observer {
    public final int selector;
    public final MIDetailsDialogFragment fragment;

    public MIDetailsObserver(MIDetailsDialogFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        // Selector 0 expects a DeviceInfo, and every other selector treats the value as a Boolean,
        // so a wrong pairing throws ClassCastException.
        switch (selector) {
            case 0: MIDetailsDialogFragment.access$onViewCreated$lambda$0(fragment, (DeviceInfo) value); return;
            case 1: default: MIDetailsDialogFragment.access$onViewCreated$lambda$1(fragment, (Boolean) value); return;
        }
    }
}

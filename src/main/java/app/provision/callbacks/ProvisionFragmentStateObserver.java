/*
 * Passes LiveData values to one of nine static EnvoyProvisionFragment handlers that take only the
 * fragment and the value. Each instance is bound to one handler by its selector, and the value is
 * cast to that handler's type before the call. An observer must therefore be registered on
 * LiveData whose values match its selector.
 */
package app.provision.callbacks;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail;
import com.dalvaza.installer.model.data.envoy.ProvisionState;
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment;
import com.dalvaza.installer.view.systems.provision.ProvisioningUIEvents;

import java.util.List;

/**
 * LiveData observer for EnvoyProvisionFragment. The {@code selector} picks
 * which of the fragment's handlers receives the value.
 */
public final class ProvisionFragmentStateObserver implements Observer {
    public final int selector;
    public final EnvoyProvisionFragment fragment;

    public ProvisionFragmentStateObserver(EnvoyProvisionFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        // Selectors 0, 2 and 6 take a Boolean, 1 takes ProvisioningUIEvents, 3 takes
        // EnsembleDevicesProvisionStatus, 4 takes a raw List, 5 takes ProvisionState, 7 takes a
        // String, and the default takes EnvoyProvisionDetail. A null value passes every cast.
        switch (selector) {
            case 0: EnvoyProvisionFragment.access$onViewCreated$lambda$10(fragment, (Boolean) value); return;
            case 1: EnvoyProvisionFragment.access$onViewCreated$lambda$12(fragment, (ProvisioningUIEvents) value); return;
            case 2: EnvoyProvisionFragment.access$onViewCreated$lambda$25(fragment, (Boolean) value); return;
            case 3: EnvoyProvisionFragment.access$onViewCreated$lambda$26(fragment, (EnsembleDevicesProvisionStatus) value); return;
            case 4: EnvoyProvisionFragment.access$onViewCreated$lambda$28(fragment, (List) value); return;
            case 5: EnvoyProvisionFragment.access$onViewCreated$lambda$3(fragment, (ProvisionState) value); return;
            case 6: EnvoyProvisionFragment.access$onViewCreated$lambda$31(fragment, (Boolean) value); return;
            case 7: EnvoyProvisionFragment.access$onViewCreated$lambda$33(fragment, (String) value); return;
            case 8: default: EnvoyProvisionFragment.access$onViewCreated$lambda$4(fragment, (EnvoyProvisionDetail) value); return;
        }
    }
}

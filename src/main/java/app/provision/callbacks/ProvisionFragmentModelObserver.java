/*
 * Delivers LiveData values to one of five static EnvoyProvisionFragment handlers that need both
 * the fragment and its EnvoyProvisionViewModel. Two constructors accept the pair in either order
 * and store them in the same fields, so the argument order at the creation site does not change
 * which object lands where. onChanged then reorders the two to match each handler's parameter
 * list.
 */
package app.provision.callbacks;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.EnvoyCommunicationDeviceConnectivityStatus;
import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerials;
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionViewModel;

/**
 * LiveData observer for EnvoyProvisionFragment whose handlers also take the
 * view model. The {@code selector} picks the handler; each handler takes the
 * fragment and view model in its own order.
 */
public final class ProvisionFragmentModelObserver implements Observer {
    public final int selector;
    public final EnvoyProvisionFragment fragment;
    public final EnvoyProvisionViewModel model;

    public ProvisionFragmentModelObserver(EnvoyProvisionFragment fragment, EnvoyProvisionViewModel model, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.model = model;
    }

    /**
     * Gives the same result as the other constructor; only the parameter order differs.
     */
    public ProvisionFragmentModelObserver(EnvoyProvisionViewModel model, EnvoyProvisionFragment fragment, int selector) {
        this.selector = selector;
        this.model = model;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (selector) {
            // Selectors 1 and 3 put the model first, and the others put the fragment first. The
            // value is cast in turn to String, EnsembleDeviceSerials,
            // EnsembleDevicesProvisionStatus, EnvoyCommunicationDeviceConnectivityStatus or
            // Boolean.
            case 0: EnvoyProvisionFragment.access$onViewCreated$lambda$17(fragment, model, (String) value); return;
            case 1: EnvoyProvisionFragment.access$onViewCreated$lambda$22(model, fragment, (EnsembleDeviceSerials) value); return;
            case 2: EnvoyProvisionFragment.access$onViewCreated$lambda$24(fragment, model, (EnsembleDevicesProvisionStatus) value); return;
            case 3: EnvoyProvisionFragment.access$onViewCreated$lambda$27(model, fragment, (EnvoyCommunicationDeviceConnectivityStatus) value); return;
            case 4: default: EnvoyProvisionFragment.access$onViewCreated$lambda$8(fragment, model, (Boolean) value); return;
        }
    }
}

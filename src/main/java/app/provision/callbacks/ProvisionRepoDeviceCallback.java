/*
 * Completes an EnvoyProvisionRepo request without a downstream listener. The handler gets only the
 * repo, a Context, the success flag and the cast response.
 */
package app.provision.callbacks;

import android.content.Context;

import com.dalvaza.installer.model.data.envoy.EnvoyDevicesProvision;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionRepo;

/**
 * CallCompleteListener for EnvoyProvisionRepo that passes a context along
 * with the result. The {@code selector} picks the handler.
 */
public final class ProvisionRepoDeviceCallback implements CallCompleteListener {
    public final int selector;
    public final EnvoyProvisionRepo repo;
    public final Context context;

    public ProvisionRepoDeviceCallback(EnvoyProvisionRepo repo, Context context, int selector) {
        this.selector = selector;
        this.repo = repo;
        this.context = context;
    }

    @Override
    public void onComplete(Boolean isSuccess, Object response) {
        // Selector 0 expects an EnvoyDevicesProvision. Anything else, such as 5, is cast to
        // Boolean and sent to the fetchMiSystemControlStatus handler.
        switch (selector) {
            case 0: EnvoyProvisionRepo.access$fetchMIDetailsFromEnvoy$lambda$14(repo, context, isSuccess, (EnvoyDevicesProvision) response); return;
            case 1: default: EnvoyProvisionRepo.access$fetchMiSystemControlStatus$lambda$44(repo, context, isSuccess, (Boolean) response); return;
        }
    }
}

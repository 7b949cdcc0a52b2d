/*
 * Handles completion of savePelSettings or setIqInverterPcsLightMode requests in
 * EnvoyProvisionRepo. It forwards the repo, Context, listener, flag and typed response to the
 * matching static handler.
 */
package app.provision.callbacks;

import android.content.Context;

import com.dalvaza.installer.model.data.envoy.EnvoyDevicesProvision;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionRepo;

import okhttp3.ResponseBody;

/**
 * CallCompleteListener for EnvoyProvisionRepo with a context, a listener and
 * a flag. Which constructor is used decides the handler: the one taking the
 * context before the listener selects 0, the other selects 1.
 */
public final class ProvisionRepoOrderedCallback implements CallCompleteListener {
    public final int selector;
    public final EnvoyProvisionRepo repo;
    public final Context context;
    public final CallCompleteListener listener;
    public final boolean flag;

    public ProvisionRepoOrderedCallback(EnvoyProvisionRepo repo, Context context, CallCompleteListener listener, boolean flag) {
        this.selector = 0;
        this.repo = repo;
        this.context = context;
        this.listener = listener;
        this.flag = flag;
    }

    public ProvisionRepoOrderedCallback(EnvoyProvisionRepo repo, CallCompleteListener listener, Context context, boolean flag) {
        this.selector = 1;
        this.repo = repo;
        this.listener = listener;
        this.context = context;
        this.flag = flag;
    }

    @Override
    public void onComplete(Boolean isSuccess, Object response) {
        // There is no default branch, but the final selector is set only to 0 or 1 by the two
        // constructors, so one branch always runs.
        switch (selector) {
            case 0: EnvoyProvisionRepo.access$savePelSettings$lambda$51(repo, context, listener, flag, isSuccess, (ResponseBody) response); return;
            // Listener and Context swap places in this call to match the handler, and the response
            // is cast to EnvoyDevicesProvision instead of ResponseBody.
            case 1: EnvoyProvisionRepo.access$setIqInverterPcsLightMode$lambda$6(repo, listener, context, flag, isSuccess, (EnvoyDevicesProvision) response); return;
        }
    }
}

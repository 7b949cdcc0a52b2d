/*
 * Completes an EnvoyProvisionRepo request by calling one of five static repo handlers with the
 * repo, a Context, the caller's listener, the success flag and the typed response. All four
 * captured values are fixed at construction, so the handler sees the same Context and listener
 * that were given when the callback was built. The selector alone decides which handler runs and
 * which response type is expected.
 */
package app.provision.callbacks;

import android.content.Context;

import com.dalvaza.installer.core.data.envoy.EnvoyScanResponse;
import com.dalvaza.installer.model.data.GenConfigResponse;
import com.dalvaza.installer.model.data.GenScheduleRequest;
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch;
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoyData;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionRepo;

/**
 * CallCompleteListener for EnvoyProvisionRepo that passes a context and a
 * captured listener along with the result. The {@code selector} picks the
 * handler.
 */
public final class ProvisionRepoCompletionCallback implements CallCompleteListener {
    public final int selector;
    public final EnvoyProvisionRepo repo;
    /**
     * Passed through untouched; this class does not check it for null.
     */
    public final Context context;
    /**
     * The caller's listener. It is not invoked here, only forwarded to the chosen handler.
     */
    public final CallCompleteListener listener;

    public ProvisionRepoCompletionCallback(EnvoyProvisionRepo repo, Context context, CallCompleteListener listener, int selector) {
        this.selector = selector;
        this.repo = repo;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onComplete(Boolean isSuccess, Object response) {
        // Each selector expects a different response type from its request: GenConfigResponse,
        // GenScheduleRequest, GeneratorsStatusForToggleSwitch, NonDalvazaLanveDexEnvoyData or
        // EnvoyScanResponse.
        switch (selector) {
            // Selector 4 and any unlisted value reach the getEnvoyNameAndIpAddress handler with
            // the response cast to EnvoyScanResponse.
            case 0: EnvoyProvisionRepo.access$editGenConfig$lambda$30(repo, context, listener, isSuccess, (GenConfigResponse) response); return;
            case 1: EnvoyProvisionRepo.access$editGenSchedule$lambda$33(repo, context, listener, isSuccess, (GenScheduleRequest) response); return;
            case 2: EnvoyProvisionRepo.access$fetchGeneratorStatus$lambda$23(repo, context, listener, isSuccess, (GeneratorsStatusForToggleSwitch) response); return;
            case 3: EnvoyProvisionRepo.access$getEnchargeSDCard$lambda$40(repo, context, listener, isSuccess, (NonDalvazaLanveDexEnvoyData) response); return;
            case 4: default: EnvoyProvisionRepo.access$getEnvoyNameAndIpAddress$lambda$13(repo, context, listener, isSuccess, (EnvoyScanResponse) response); return;
        }
    }
}

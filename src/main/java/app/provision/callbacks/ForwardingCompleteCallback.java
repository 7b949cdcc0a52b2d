/*
 * Routes the outcome of an asynchronous call to one static handler on EnvoyProvisionRepo or on its
 * getPelSettingsFromEnvoy helper class, picked by an integer fixed at construction. The creator
 * passes the downstream listener and the selector together. onComplete then casts the untyped
 * response to the type that handler takes and forwards the success flag and listener unchanged.
 */
package app.provision.callbacks;

import com.dalvaza.installer.model.data.AgfProfilesResponse;
import com.dalvaza.installer.model.data.SetZalleRioResponse;
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoyData;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionRepo;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionRepo$getPelSettingsFromEnvoy$1;

import okhttp3.ResponseBody;

/**
 * CallCompleteListener that hands the result together with a captured
 * listener to one of EnvoyProvisionRepo's handlers, chosen by {@code selector}.
 */
public final class ForwardingCompleteCallback implements CallCompleteListener {
    /**
     * Fixed per instance. Values 0 to 7 pick a named handler, and any other value, such as 9 or
     * -1, reaches the case 8 handler through default.
     */
    public final int selector;
    /**
     * Never called in this class; it is only handed on so the chosen handler can report to it.
     */
    public final CallCompleteListener listener;

    public ForwardingCompleteCallback(CallCompleteListener listener, int selector) {
        this.selector = selector;
        this.listener = listener;
    }

    @Override
    public void onComplete(Boolean isSuccess, Object response) {
        // The response types differ between selectors: AgfProfilesResponse,
        // SetZalleRioResponse, NonDalvazaLanveDexEnvoyData or ResponseBody. The selector must
        // match the call that produced the result.
        switch (selector) {
            // A null response passes every cast, so the handler receives null. A response of
            // another type throws ClassCastException before any handler runs.
            case 0: EnvoyProvisionRepo.access$checkRgmConditionForGridServicesElseCall$lambda$84$lambda$83(listener, isSuccess, (AgfProfilesResponse) response); return;
            case 1: EnvoyProvisionRepo.access$configureIQManagementApiConfig$lambda$5$lambda$4(listener, isSuccess, (SetZalleRioResponse) response); return;
            case 2: EnvoyProvisionRepo.access$decommissionMiWithOrphanPrevention$lambda$56(listener, isSuccess, (ResponseBody) response); return;
            case 3: EnvoyProvisionRepo.access$editPelSettings$lambda$25(listener, isSuccess, (ResponseBody) response); return;
            case 4: EnvoyProvisionRepo.access$getEnchargeList$lambda$39$lambda$38(listener, isSuccess, (NonDalvazaLanveDexEnvoyData) response); return;
            case 5: EnvoyProvisionRepo.access$getFirmwareStatus$lambda$37(listener, isSuccess, (ResponseBody) response); return;
            case 6: EnvoyProvisionRepo.access$getInverterList$lambda$29$lambda$28(listener, isSuccess, (NonDalvazaLanveDexEnvoyData) response); return;
            case 7: EnvoyProvisionRepo.access$getIqManagementConfig$lambda$1$lambda$0(listener, isSuccess, (SetZalleRioResponse) response); return;
            case 8: default: EnvoyProvisionRepo$getPelSettingsFromEnvoy$1.access$getPelSettingsFromEnvoy$lambda$20(listener, isSuccess, (ResponseBody) response); return;
        }
    }
}

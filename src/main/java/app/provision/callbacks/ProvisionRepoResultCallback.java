/*
 * Completes requests for two different repos through one class by storing every captured value in
 * loosely typed fields. The EnvoyProvisionRepo constructor takes the selector as an argument,
 * while the EnvoySummaryRepo constructor fixes it at 2 and reuses the context and extra fields for
 * two lock flags. onComplete casts the fields back to the types each handler needs, so the fields
 * only make sense together with the selector.
 */
package app.provision.callbacks;

import android.content.Context;

import com.dalvaza.installer.core.data.envoy.EnvoySSHCertificateRevocation;
import com.dalvaza.installer.model.data.GridProfilesResponse;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.SelroBexBaseRepo;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionRepo;
import com.dalvaza.installer.view.systems.summary.EnvoySummaryRepo;

import okhttp3.ResponseBody;

/**
 * CallCompleteListener that passes two captured values and a captured
 * listener to a repo handler. Selectors 0 and 1 go to EnvoyProvisionRepo,
 * selector 2 to EnvoySummaryRepo.
 */
public final class ProvisionRepoResultCallback implements CallCompleteListener {
    public final int selector;
    public final SelroBexBaseRepo repo;
    /**
     * Holds a Context for selectors 0 and 1, but the isPvLocked Boolean for selector 2.
     */
    public final Object context;
    public final Object extra;
    public final CallCompleteListener listener;

    public ProvisionRepoResultCallback(EnvoyProvisionRepo repo, Context ctx, CallCompleteListener listener, int selector, Object extra) {
        this.selector = selector;
        this.repo = repo;
        this.context = ctx;
        this.extra = extra;
        this.listener = listener;
    }

    public ProvisionRepoResultCallback(EnvoySummaryRepo repo, CallCompleteListener listener, Boolean isPvLocked, Boolean isEnchgLocked) {
        this.selector = 2;
        this.repo = repo;
        this.listener = listener;
        this.context = isPvLocked;
        this.extra = isEnchgLocked;
    }

    @Override
    public void onComplete(Boolean isSuccess, Object response) {
        switch (selector) {
            // Selector 0 needs extra to be a GridProfilesResponse.ZalleRio. Selector 1 needs an
            // EnvoySSHCertificateRevocation, the same type it casts the response to.
            case 0: EnvoyProvisionRepo.access$checkRgmConditionForGridServicesElseCall$lambda$83((EnvoyProvisionRepo) repo, (Context) context, (GridProfilesResponse.ZalleRio) extra, listener, isSuccess, (ResponseBody) response); return;
            case 1: EnvoyProvisionRepo.access$generateSshWithSha256$lambda$49((EnvoyProvisionRepo) repo, (Context) context, (EnvoySSHCertificateRevocation) extra, listener, isSuccess, (EnvoySSHCertificateRevocation) response); return;
            // The response is forwarded uncast; only this branch leaves its type to the handler.
            case 2: default: EnvoySummaryRepo.access$checkMiLock$MicroInverterPhaseFetched((EnvoySummaryRepo) repo, listener, (Boolean) context, (Boolean) extra, isSuccess, response); return;
        }
    }
}

/*
 * Carries a repo, a Context and two boolean flags from the point where an EnvoyProvisionRepo
 * request is issued to one of twelve static handlers that runs when the request completes. The
 * flags are primitives, so their values are copied at construction and later changes to the
 * caller's variables do not reach the handler. Apart from the response cast, the selector is the
 * only thing that varies the call, so several requests share this class by using different
 * selectors.
 */
package app.provision.callbacks;

import android.content.Context;

import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoyData;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionRepo;

import okhttp3.ResponseBody;

/**
 * CallCompleteListener for EnvoyProvisionRepo that passes a context and two
 * boolean flags along with the result. The {@code selector} picks the handler.
 */
public final class ProvisionRepoFlagCallback implements CallCompleteListener {
    public final int selector;
    public final EnvoyProvisionRepo repo;
    public final Context context;
    /**
     * Always passed before secondFlag. Handlers receive the two by position, so swapping them at
     * construction swaps their meaning.
     */
    public final boolean firstFlag;
    public final boolean secondFlag;

    /**
     * The flag order here matches the order handed to every handler.
     */
    public ProvisionRepoFlagCallback(EnvoyProvisionRepo repo, Context context, boolean firstFlag, boolean secondFlag, int selector) {
        this.selector = selector;
        this.repo = repo;
        this.context = context;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override
    public void onComplete(Boolean isSuccess, Object response) {
        // Every handler gets the same repo, context and flags. Only the cast of the response
        // differs: Boolean for 0, NonDalvazaLanveDexEnvoyData for 2, ResponseBody for the rest.
        switch (selector) {
            case 0: EnvoyProvisionRepo.access$getActiveUserDetails$lambda$67(repo, context, firstFlag, secondFlag, isSuccess, (Boolean) response); return;
            case 1: EnvoyProvisionRepo.access$handleFinishProvisioningSuccess$lambda$44(repo, context, firstFlag, secondFlag, isSuccess, (ResponseBody) response); return;
            case 2: EnvoyProvisionRepo.access$postProvisioningFlatten$lambda$35(repo, context, firstFlag, secondFlag, isSuccess, (NonDalvazaLanveDexEnvoyData) response); return;
            case 3: EnvoyProvisionRepo.access$postProvisioningStep2_PelsEnabled$lambda$22(repo, context, firstFlag, secondFlag, isSuccess, (ResponseBody) response); return;
            case 4: EnvoyProvisionRepo.access$provisionFlatten$lambda$46(repo, context, firstFlag, secondFlag, isSuccess, (ResponseBody) response); return;
            case 5: EnvoyProvisionRepo.access$savePel$lambda$26(repo, context, firstFlag, secondFlag, isSuccess, (ResponseBody) response); return;
            case 6: EnvoyProvisionRepo.access$setFlatten$lambda$11(repo, context, firstFlag, secondFlag, isSuccess, (ResponseBody) response); return;
            // Selectors 6 and 7 both belong to setFlatten but reach separate handlers, so they are
            // not interchangeable.
            case 7: EnvoyProvisionRepo.access$setFlatten$lambda$12(repo, context, firstFlag, secondFlag, isSuccess, (ResponseBody) response); return;
            case 8: EnvoyProvisionRepo.access$setFlattenCustom$lambda$16(repo, context, firstFlag, secondFlag, isSuccess, (ResponseBody) response); return;
            case 9: EnvoyProvisionRepo.access$updateEnchargeReportStatus$lambda$42(repo, context, firstFlag, secondFlag, isSuccess, (ResponseBody) response); return;
            case 10: EnvoyProvisionRepo.access$updateProvisionTime$lambda$59(repo, context, firstFlag, secondFlag, isSuccess, (ResponseBody) response); return;
            // Values above 11 or below 0 also land here, with the response cast to ResponseBody.
            case 11: default: EnvoyProvisionRepo.access$checkAndSaveGFPActivationValues$lambda$87(repo, context, firstFlag, secondFlag, isSuccess, (ResponseBody) response); return;
        }
    }
}

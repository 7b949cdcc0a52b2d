/*
 * Receives the completion of an ensemble update call for LiveStatusRepo. It forwards the call's
 * Boolean and EnsembleUpdateStateData result to a success or failure handler chosen by kind,
 * together with the repo, context, system, serial and the two flags captured at construction.
 */
package app.livestatus.callbacks;

import android.content.Context;

import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.livestatus.LiveStatusRepo;

public final class LiveStatusRepoCompleteListener implements CallCompleteListener {
    // selects which callback onComplete() dispatches to
    public final int kind;
    public final LiveStatusRepo repo;
    public final Context context;
    public final EnSystem system;
    public final String serial;
    public final boolean forceRefresh;
    public final boolean notify;

    /**
     * Arguments map by position: the first boolean becomes forceRefresh, the second becomes
     * notify, and kind comes last. Kind 0 routes to handleEnsembleUpdateSuccess and anything else
     * to handleEnsembleUpdateFailure, whatever Boolean the call reports.
     */
    public LiveStatusRepoCompleteListener(LiveStatusRepo liveStatusRepo, Context context2, EnSystem enSystem, String str, boolean z, boolean z2, int i) {
        this.kind = i;
        this.repo = liveStatusRepo;
        this.context = context2;
        this.system = enSystem;
        this.serial = str;
        this.forceRefresh = z;
        this.notify = z2;
    }

    @Override
    public final void onComplete(Boolean bool, Object obj) {
        switch (this.kind) {
            case 0:
                LiveStatusRepo.handleEnsembleUpdateSuccess(this.repo, this.context, this.system, this.serial, this.forceRefresh, this.notify, bool, (EnsembleUpdateStateData) obj);
                return;
            default:
                LiveStatusRepo.handleEnsembleUpdateFailure(this.repo, this.context, this.system, this.serial, this.forceRefresh, this.notify, bool, (EnsembleUpdateStateData) obj);
                return;
        }
    }
}

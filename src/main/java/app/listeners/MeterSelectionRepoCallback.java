/*
 * Adapts CallCompleteListener completions into calls on static MeterSelectionRepo handlers,
 * passing the repo, a Context, the call's success flag and its result. There are two constructors:
 * one takes an explicit selector, and the other always fixes it at 2, the meter reading
 * completion.
 */
package app.listeners;

import android.content.Context;

import com.dalvaza.installer.core.data.envoy.GridRelayResponse;
import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.model.data.GeneratorsStatus;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.meter.MeterSelectionRepo;

public final class MeterSelectionRepoCallback implements CallCompleteListener {
    public final Context context;
    public final MeterSelectionRepo repo;
    /**
     * The selector picks the completion handler and therefore how the result object is cast:
     * EnSystem for 0 and 1, Boolean for 2, GridRelayResponse for 3 and GeneratorsStatus for
     * anything else.
     */
    public final int selector;

    public MeterSelectionRepoCallback(MeterSelectionRepo meterSelectionRepo, Context context, int i) {
        this.selector = i;
        this.repo = meterSelectionRepo;
        this.context = context;
    }

    /**
     * Same as calling the three-argument constructor with selector 2.
     */
    public MeterSelectionRepoCallback(MeterSelectionRepo meterSelectionRepo, Context context) {
        this.selector = 2;
        this.context = context;
        this.repo = meterSelectionRepo;
    }

    @Override // com.dalvaza.installer.utils.listeners.CallCompleteListener
    public final void onComplete(Boolean bool, Object obj) {
        int i = this.selector;
        MeterSelectionRepo meterSelectionRepo = this.repo;
        Context context = this.context;
        switch (i) {
            case 0:
                MeterSelectionRepo.onSystemStatusComplete(meterSelectionRepo, context, bool, (EnSystem) obj);
                return;
            case 1:
                MeterSelectionRepo.onSystemRefreshComplete(meterSelectionRepo, context, bool, (EnSystem) obj);
                return;
            case 2:
                // Unlike the other cases, this handler takes the context before the repo, so
                // reordering the arguments to match them would break the call.
                MeterSelectionRepo.onMeterReadingComplete(context, meterSelectionRepo, bool, (Boolean) obj);
                return;
            case 3:
                MeterSelectionRepo.onGridRelayComplete(meterSelectionRepo, context, bool, (GridRelayResponse) obj);
                return;
            default:
                MeterSelectionRepo.onGeneratorStatusComplete(meterSelectionRepo, context, bool, (GeneratorsStatus) obj);
                return;
        }
    }
}

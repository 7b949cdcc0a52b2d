/*
 * One Observer class serves two unrelated owners: the target is cast to an EnvoySummaryRepo
 * receiving a String status for selector 0, and to a PVOversubscriptionFragment receiving a
 * Boolean otherwise.
 */
package app.summary.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PVOversubscriptionFragment;
import com.dalvaza.installer.view.systems.summary.EnvoySummaryRepo;

public final class EnvoySummaryRepoObserver implements Observer {
    /**
     * Depending on the value, one of these will be called:
     * 0. {@link EnvoySummaryRepo#onEnvoyStatusChanged(EnvoySummaryRepo, String)}.
     * Any other value. {@link PVOversubscriptionFragment#onOversubscriptionChanged(PVOversubscriptionFragment, Boolean)}
     */
    public final int selector;
    /**
     * Typed Object because it holds either owner; the cast in onChanged must agree with the
     * selector, or it throws ClassCastException.
     */
    public final Object target;

    public EnvoySummaryRepoObserver(Object target, int i) {
        this.selector = i;
        this.target = target;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.selector;
        Object target = this.target;
        switch (i) {
            case 0:
                EnvoySummaryRepo.onEnvoyStatusChanged((EnvoySummaryRepo) target, (String) obj);
                return;
            default:
                PVOversubscriptionFragment.onOversubscriptionChanged((PVOversubscriptionFragment) target, (Boolean) obj);
                return;
        }
    }
}

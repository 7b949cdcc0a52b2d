package app.summary.listeners;

import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoyData;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.summary.EnvoySummaryRepo;

/**
 * Defers a call's completion to EnvoySummaryRepo, carrying three captured flags and a fourth value
 * whose meaning depends on the constructor used.
 */
public final class EnvoySummaryCompleteListener implements CallCompleteListener {
    /**
     * An integer value corresponding to the implementation to be used.
     * 0:{@link EnvoySummaryRepo#onConfigCallComplete}
     * 1:{@link EnvoySummaryRepo#onNonDalvazaInverterCallComplete}
     */
    public final int selector;
    public final CallCompleteListener listener;
    /**
     * The first boolean argument to method calls in the listener implementations.
     */
    public final Boolean first;
    /**
     * The second boolean argument to method calls in the listener implementations.
     */
    public final Boolean second;
    /**
     * The third boolean argument to method calls in the listener implementations.
     */
    public final Boolean third;
    /**
     * The repository for selector 0, a fourth boolean argument for selector 1.
     */
    public final Object value;

    /**
     * Fixes the selector at 1; the fourth flag is stored in value rather than a separate field.
     */
    public EnvoySummaryCompleteListener(CallCompleteListener callCompleteListener, Boolean first, Boolean second, Boolean third, Boolean value) {
        this.selector = 1;
        this.listener = callCompleteListener;
        this.first = first;
        this.second = second;
        this.third = third;
        this.value = value;
    }

    /**
     * Fixes the selector at 0 and stores the repository in value.
     */
    public EnvoySummaryCompleteListener(EnvoySummaryRepo envoySummaryRepo, CallCompleteListener callCompleteListener, Boolean first, Boolean second, Boolean third) {
        this.selector = 0;
        this.value = envoySummaryRepo;
        this.listener = callCompleteListener;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // com.dalvaza.installer.utils.listeners.CallCompleteListener
    public final void onComplete(Boolean success, Object data) {
        int i = this.selector;
        Object value = this.value;
        // Each constructor sets the selector that matches what it stored in value, so the casts
        // below hold for instances built through these constructors.
        switch (i) {
            case 0:
                EnvoySummaryRepo.onConfigCallComplete((EnvoySummaryRepo) value, this.listener, this.first, this.second, this.third, success, data);
                return;
            default:
                // Assumes data is NonDalvazaLanveDexEnvoyData; other result types throw
                // ClassCastException.
                EnvoySummaryRepo.onNonDalvazaInverterCallComplete(this.listener, this.first, this.second, this.third, (Boolean) value, success, (NonDalvazaLanveDexEnvoyData) data);
                return;
        }
    }
}

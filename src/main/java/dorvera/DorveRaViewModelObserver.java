/*
 * Observes two LiveData streams for DorveRaConfigActivity and hands each value to the activity
 * together with the view model, so the activity handler can act on that view model. Which stream
 * it serves is chosen by the argument order of the constructor, not by an explicit number.
 */
package dorvera;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.MeterEnumData;
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity;
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigViewModel;

public final class DorveRaViewModelObserver implements Observer {
    // Set by the constructor used: 0 for (activity, viewModel), 1 for (viewModel, activity)
    public final int kind;
    public final DorveRaConfigActivity activity;
    public final DorveRaConfigViewModel viewModel;

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object obj) {
        int i = this.kind;
        DorveRaConfigActivity dorveRaConfigActivity = this.activity;
        DorveRaConfigViewModel dorveRaConfigViewModel = this.viewModel;
        // Kind 0 casts the value to MeterEnumData.ProductionScreen for handleProductionScreen, and
        // kind 1 casts to String for handlePhaseError. Registering the wrong variant on a stream
        // fails at the cast.
        switch (i) {
            case 0:
                dorveRaConfigActivity.handleProductionScreen(dorveRaConfigViewModel, (MeterEnumData.ProductionScreen) obj);
                return;
            default:
                dorveRaConfigActivity.handlePhaseError(dorveRaConfigViewModel, (String) obj);
                return;
        }
    }

    /**
     * Activity-first order gives kind 0. Swapping the two arguments silently selects the
     * phase-error handler instead, so the order must match the intended stream.
     */
    public DorveRaViewModelObserver(DorveRaConfigActivity dorveRaConfigActivity, DorveRaConfigViewModel dorveRaConfigViewModel) {
        this.kind = 0;
        this.activity = dorveRaConfigActivity;
        this.viewModel = dorveRaConfigViewModel;
    }

    /**
     * View-model-first order gives kind 1. Both fields end up holding the same objects as in the
     * other constructor; only kind differs.
     */
    public DorveRaViewModelObserver(DorveRaConfigViewModel dorveRaConfigViewModel, DorveRaConfigActivity dorveRaConfigActivity) {
        this.kind = 1;
        this.viewModel = dorveRaConfigViewModel;
        this.activity = dorveRaConfigActivity;
    }
}

/*
 * Relays observed values to IQBatteryPhaseValidationFragment handlers that need both the fragment
 * and its view model, and this observer holds both. Kinds 0 and 1 deliver Booleans to onCreate
 * handlers, and the default branch delivers an AutoDerStatus.
 */
package app.dialogs;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.can.AutoDerStatus;
import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationFragment;
import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationViewModel;

public final class IQBatteryPhaseModelObserver implements Observer {
    // selects which fragment callback onChanged forwards to
    public final int kind;
    public final IQBatteryPhaseValidationFragment fragment;
    public final IQBatteryPhaseValidationViewModel viewModel;

    /**
     * The kind argument can pick any of the three branches; 2, or any value other than 0 and 1,
     * selects the AutoDerStatus path.
     */
    public IQBatteryPhaseModelObserver(IQBatteryPhaseValidationViewModel iQBatteryPhaseValidationViewModel, IQBatteryPhaseValidationFragment iQBatteryPhaseValidationFragment, int i) {
        this.kind = i;
        this.viewModel = iQBatteryPhaseValidationViewModel;
        this.fragment = iQBatteryPhaseValidationFragment;
    }

    /**
     * Fixes kind at 2, which matches no case, so this instance always takes the AutoDerStatus
     * default branch. The parameters come fragment first, then view model, the reverse of the
     * other constructor.
     */
    public IQBatteryPhaseModelObserver(IQBatteryPhaseValidationFragment iQBatteryPhaseValidationFragment, IQBatteryPhaseValidationViewModel iQBatteryPhaseValidationViewModel) {
        this.kind = 2;
        this.fragment = iQBatteryPhaseValidationFragment;
        this.viewModel = iQBatteryPhaseValidationViewModel;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                IQBatteryPhaseValidationFragment.onCreate$lambda$16$lambda$5$lambda$3(this.viewModel, this.fragment, (Boolean) obj);
                return;
            case 1:
                IQBatteryPhaseValidationFragment.onCreate$lambda$16$lambda$9$lambda$8(this.viewModel, this.fragment, (Boolean) obj);
                return;
            default:
                // Unlike cases 0 and 1, this handler takes the fragment before the view model, so
                // when editing, argument order must follow each target's own signature.
                IQBatteryPhaseValidationFragment.onCreate$lambda$18$lambda$17(this.fragment, this.viewModel, (AutoDerStatus) obj);
                return;
        }
    }
}

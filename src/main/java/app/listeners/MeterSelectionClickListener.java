/*
 * Turns a click on a view into a call on one of ten static MeterSelectionFragment dispatch
 * methods. The int given at construction selects the method, so each kind of button needs its own
 * instance with a distinct selector. The listener holds no state beyond that fragment and selector
 * pair and does no work of its own.
 */
package app.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment;

public final class MeterSelectionClickListener implements View.OnClickListener {
    public final MeterSelectionFragment fragment;
    /**
     * Selector map: 0 is ZalriZo, 1 is the video library, 2 is back navigation, 3 is the generator
     * meter, 4 is the consumption meter, 5 is DorveRa, and 6, 7 and 8 are the second, first and
     * third phase selection. All other values go to the verify CT view.
     */
    public final int selector;

    public MeterSelectionClickListener(MeterSelectionFragment meterSelectionFragment, int i) {
        this.selector = i;
        this.fragment = meterSelectionFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        MeterSelectionFragment meterSelectionFragment = this.fragment;
        switch (i) {
            case 0:
                MeterSelectionFragment.dispatchZalriZoClick(meterSelectionFragment, view);
                return;
            case 1:
                MeterSelectionFragment.dispatchVideoLibraryClick(meterSelectionFragment, view);
                return;
            case 2:
                MeterSelectionFragment.dispatchNavigationBackClick(meterSelectionFragment, view);
                return;
            case 3:
                MeterSelectionFragment.dispatchGeneratorMeterClick(meterSelectionFragment, view);
                return;
            case 4:
                MeterSelectionFragment.dispatchConsumptionMeterClick(meterSelectionFragment, view);
                return;
            case 5:
                MeterSelectionFragment.dispatchDorveRaClick(meterSelectionFragment, view);
                return;
            case 6:
                // Selectors do not follow phase numbering: 6 reaches the second phase handler and
                // 7 the first. A change to either mapping must keep the callers' selector values
                // in step.
                MeterSelectionFragment.dispatchPhaseSelectionClickSecond(meterSelectionFragment, view);
                return;
            case 7:
                MeterSelectionFragment.dispatchPhaseSelectionClickFirst(meterSelectionFragment, view);
                return;
            case 8:
                MeterSelectionFragment.dispatchPhaseSelectionClickThird(meterSelectionFragment, view);
                return;
            default:
                MeterSelectionFragment.dispatchVerifyCTViewClick(meterSelectionFragment, view);
                return;
        }
    }
}

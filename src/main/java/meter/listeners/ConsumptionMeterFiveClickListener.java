/*
 * Handles the two buttons of the fifth consumption meter step, passing the fragment, the shared
 * configuration view model and the clicked view to a static fragment method.
 */
package meter.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigViewModel;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterFiveFragment;

public final class ConsumptionMeterFiveClickListener implements View.OnClickListener {
    /**
     * 0 selects the next handler; any other value selects the yes handler.
     */
    public final int kind;

    public ConsumptionMeterFiveClickListener(ConsumptionMeterFiveFragment consumptionMeterFiveFragment, ConsumptionMeterConfigViewModel consumptionMeterConfigViewModel, int i) {
        this.kind = i;
        this.fragment = consumptionMeterFiveFragment;
        this.viewModel = consumptionMeterConfigViewModel;
    }

    public final ConsumptionMeterFiveFragment fragment;
    /**
     * Passed straight through to both handlers; the listener never reads it itself.
     */
    public final ConsumptionMeterConfigViewModel viewModel;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ConsumptionMeterConfigViewModel consumptionMeterConfigViewModel = this.viewModel;
        ConsumptionMeterFiveFragment consumptionMeterFiveFragment = this.fragment;
        switch (i) {
            case 0:
                ConsumptionMeterFiveFragment.onNextButtonClicked(consumptionMeterFiveFragment, consumptionMeterConfigViewModel, view);
                return;
            default:
                ConsumptionMeterFiveFragment.onYesButtonClicked(consumptionMeterFiveFragment, consumptionMeterConfigViewModel, view);
                return;
        }
    }
}

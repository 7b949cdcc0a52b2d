/*
 * Routes clicks on the third consumption meter step's controls to the fragment's static next or
 * help handler, chosen by a kind set in the constructor.
 */
package meter.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterThreeFragment;

public final class ConsumptionMeterThreeClickListener implements View.OnClickListener {
    /**
     * Kind 0 runs the next handler; every non-zero value, including negatives, runs the help
     * handler.
     */
    public final int kind;

    public ConsumptionMeterThreeClickListener(ConsumptionMeterThreeFragment consumptionMeterThreeFragment, int i) {
        this.kind = i;
        this.fragment = consumptionMeterThreeFragment;
    }

    public final ConsumptionMeterThreeFragment fragment;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ConsumptionMeterThreeFragment consumptionMeterThreeFragment = this.fragment;
        switch (i) {
            case 0:
                ConsumptionMeterThreeFragment.onNextClick(consumptionMeterThreeFragment, view);
                return;
            default:
                ConsumptionMeterThreeFragment.onHelpClick(consumptionMeterThreeFragment, view);
                return;
        }
    }
}

/*
 * Routes clicks on the first consumption meter step to the fragment's static next or help handler,
 * selected by a kind fixed at construction.
 */
package meter.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterOneFragment;

public final class ConsumptionMeterOneClickListener implements View.OnClickListener {
    /**
     * Only 0 reaches the next handler; 1, or any other value, reaches the help handler.
     */
    public final int kind;

    public ConsumptionMeterOneClickListener(ConsumptionMeterOneFragment consumptionMeterOneFragment, int i) {
        this.kind = i;
        this.fragment = consumptionMeterOneFragment;
    }

    public final ConsumptionMeterOneFragment fragment;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ConsumptionMeterOneFragment consumptionMeterOneFragment = this.fragment;
        switch (i) {
            case 0:
                ConsumptionMeterOneFragment.onNextClick(consumptionMeterOneFragment, view);
                return;
            default:
                ConsumptionMeterOneFragment.onHelpClick(consumptionMeterOneFragment, view);
                return;
        }
    }
}

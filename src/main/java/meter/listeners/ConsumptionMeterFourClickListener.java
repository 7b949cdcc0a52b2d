/*
 * Sends clicks on the fourth consumption meter step to the fragment: kind 0 triggers the
 * enable-meter-alert handler, and every other kind runs the meter location diagram handler.
 */
package meter.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterFourFragment;

public final class ConsumptionMeterFourClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor; declaring the fragment field below it is fine because final
     * fields are assigned before the object can receive any click.
     */
    public final int kind;

    public ConsumptionMeterFourClickListener(ConsumptionMeterFourFragment consumptionMeterFourFragment, int i) {
        this.kind = i;
        this.fragment = consumptionMeterFourFragment;
    }

    public final ConsumptionMeterFourFragment fragment;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ConsumptionMeterFourFragment consumptionMeterFourFragment = this.fragment;
        switch (i) {
            case 0:
                ConsumptionMeterFourFragment.onEnableMeterAlertClick(consumptionMeterFourFragment, view);
                return;
            default:
                ConsumptionMeterFourFragment.onMeterLocationDiagramClick(consumptionMeterFourFragment, view);
                return;
        }
    }
}

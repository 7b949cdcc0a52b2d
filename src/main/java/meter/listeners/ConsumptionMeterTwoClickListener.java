/*
 * Dispatches four different clicks on the second consumption meter step to static fragment
 * handlers for troubleshooting, alert setup, a video link and a wiring diagram. Each button gets
 * its own instance whose kind never changes.
 */
package meter.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterTwoFragment;

public final class ConsumptionMeterTwoClickListener implements View.OnClickListener {
    /**
     * 0, 1 and 2 map to troubleshoot, alert setup and video link; 3 and any unmatched value, such
     * as 7, fall to the wiring diagram handler.
     */
    public final int kind;

    public ConsumptionMeterTwoClickListener(ConsumptionMeterTwoFragment consumptionMeterTwoFragment, int i) {
        this.kind = i;
        this.fragment = consumptionMeterTwoFragment;
    }

    public final ConsumptionMeterTwoFragment fragment;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ConsumptionMeterTwoFragment consumptionMeterTwoFragment = this.fragment;
        switch (i) {
            case 0:
                ConsumptionMeterTwoFragment.onTroubleShootClicked(consumptionMeterTwoFragment, view);
                return;
            case 1:
                ConsumptionMeterTwoFragment.onSetupAlertClicked(consumptionMeterTwoFragment, view);
                return;
            case 2:
                ConsumptionMeterTwoFragment.onVideoLinkClicked(consumptionMeterTwoFragment, view);
                return;
            default:
                ConsumptionMeterTwoFragment.onWiringDiagramClicked(consumptionMeterTwoFragment, view);
                return;
        }
    }
}
